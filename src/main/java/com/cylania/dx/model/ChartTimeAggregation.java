/*
 * Lists the selectable bar sizes from one minute to one month in ascending length, and ChartState
 * relies on that order when stepping to a shorter or longer bar. Each value derives an interval
 * key from its count and unit suffix, and that key is what parse accepts.
 */
package com.cylania.dx.model;

import com.cylania.util.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType
public enum ChartTimeAggregation {
    ONE_MINUTE(1, AggregationType.MINUTE),
    TWO_MINUTES(2, AggregationType.MINUTE),
    THREE_MINUTES(3, AggregationType.MINUTE),
    FOUR_MINUTES(4, AggregationType.MINUTE),
    FIVE_MINUTES(5, AggregationType.MINUTE),
    SIX_MINUTES(6, AggregationType.MINUTE),
    TEN_MINUTES(10, AggregationType.MINUTE),
    TWELVE_MINUTES(12, AggregationType.MINUTE),
    FIFTEEN_MINUTES(15, AggregationType.MINUTE),
    TWENTY_MINUTES(20, AggregationType.MINUTE),
    THIRTY_MINUTES(30, AggregationType.MINUTE),
    ONE_HOUR(1, AggregationType.HOUR),
    TWO_HOURS(2, AggregationType.HOUR),
    THREE_HOURS(3, AggregationType.HOUR),
    FOUR_HOURS(4, AggregationType.HOUR),
    SIX_HOURS(6, AggregationType.HOUR),
    EIGHT_HOURS(8, AggregationType.HOUR),
    TWELVE_HOURS(12, AggregationType.HOUR),
    DAY("D", 1, AggregationType.DAY),
    WEEK("W", 1, AggregationType.WEEK),
    MONTH("M", 1, AggregationType.MONTH);

    /**
     * Fixed in declaration order, shortest first; index minus one is the next shorter bar and
     * index plus one the next longer.
     */
    public static final List<ChartTimeAggregation> LIST;

    static {
        LIST = Collections.unmodifiableList(Arrays.asList(values()));
    }

    private final int count;
    private final AggregationType type;
    private final String displayName;
    private final String interval;
    private final long intervalMillis;

    /**
     * Minute and hour bars use their interval key as display name; for example, 15 and the minute
     * suffix give "15m".
     */
    ChartTimeAggregation(int count, AggregationType type) {
        this(
                count + type.getSuffix(),
                count, type
        );
    }

    /**
     * Day, week and month pass a separate display name, so DAY shows "D" but keeps the key "1d".
     * The interval length is the unit length times count: TWELVE_HOURS is 3600000 × 12 = 43200000
     * ms.
     */
    ChartTimeAggregation(String displayName, int count, AggregationType type) {
        this.count = count;
        this.type = type;

        this.displayName = displayName;
        this.interval = count + type.getSuffix();
        this.intervalMillis = type.getIntervalMillis() * count;
    }

    public int getCount() {
        return count;
    }

    @SuppressWarnings("WeakerAccess")
    public AggregationType getType() {
        return type;
    }

    @JsProperty
    public String getDisplayName() {
        return displayName;
    }

    public String getInterval() {
        return interval;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    /**
     * Keyed by interval, not display name, so parse("1d") finds DAY while parse("D") finds
     * nothing.
     */
    private static final ImmutableMap<String, ChartTimeAggregation> MAP =
            ImmutableMap.create(String.class, ChartTimeAggregation.class, ChartTimeAggregation::getInterval, values());

    public static Optional<ChartTimeAggregation> parse(String value) {
        return MAP.getOpt(value);
    }
}
