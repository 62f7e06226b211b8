/*
 * Lists the base time units for chart aggregation, each pairing a short suffix used to build
 * interval keys with its length in milliseconds; a month counts as thirty days.
 */
package com.cylania.dx.model;

enum AggregationType {
    MINUTE("m", 60000L),
    HOUR("h", 3600000L),
    DAY("d", 86400000L),
    WEEK("w", 604800000L),
    MONTH("mo", 2592000000L); // 30 days

    private final String suffix;
    private final long intervalMillis;

    AggregationType(String suffix, long intervalMillis){
        this.suffix = suffix;
        this.intervalMillis = intervalMillis;
    }

    public String getSuffix() {
        return suffix;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }
}
