package com.cylania.dx.model;

import com.cylania.util.DateUtil;

/** Used by {@link ChartState} to determine the allowable options of aggregation period and time range in the UI */
public enum ChartTimeFrameValidation {
    OK,
    NO_BARS,
    TOO_MANY_BARS;

    private static final long MINIMUM_BARS = 3;

    private static final long MAXIMUM_BARS = 8000;

    private static final long MILLISECONDS_PER_DAY = 86400000L;

    /** Checks whether the combination of aggregation and period yields a usable number of bars. */
    public static ChartTimeFrameValidation validate(ChartTimeAggregation aggregation, ChartTimePeriod period, long now) {
        long periodCount = period.toBarCount(now);
        // The period span divided by the bar length. For example, a 432000000 ms span at 300000 ms
        // per bar gives 1440 bars.
        long aggregationCount = periodCount / aggregation.getIntervalMillis();
        long daysInvolved = periodCount / MILLISECONDS_PER_DAY;
        // The day cap is checked first, so it overrides the bar-count range below.
        if( getDaysForAggregationPeriod(aggregation) < daysInvolved ) {
            return TOO_MANY_BARS;
        }
        // Fewer than 3 bars is NO_BARS; more than 8000 is TOO_MANY_BARS.
        if( aggregationCount < MINIMUM_BARS ) {
            return NO_BARS;
        }
        if( aggregationCount > MAXIMUM_BARS ) {
            return TOO_MANY_BARS;
        }
        return OK;
    }

    /** Maximum number of days allowed for the given aggregation interval. */
    private static int getDaysForAggregationPeriod(ChartTimeAggregation aggregation) {
        final int minutes = (int)(aggregation.getIntervalMillis() / DateUtil.MINUTE);
        if( minutes <= 4 ) {
            return 43;
        }
        else if( minutes < 60 ) {
            return 92;
        }
        else if( minutes < 1440 ) {
            return 285;
        }
        return Integer.MAX_VALUE;
    }
}
