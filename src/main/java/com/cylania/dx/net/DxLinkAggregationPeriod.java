/*
 * Each constant carries its period as a double: FASTEST is a tenth of a second and FAST is one
 * second.
 */
package com.cylania.dx.net;

/**
 * Aggregation periods offered to the server in a feed setup, in seconds.
 */
public enum DxLinkAggregationPeriod {
    FASTEST(0.1),
    FAST(1);

    private final double value;

    DxLinkAggregationPeriod(double value) {
        this.value = value;
    }

    /**
     * The period in seconds, as sent in "acceptAggregationPeriod".
     */
    public double getValue() {
        return value;
    }
}
