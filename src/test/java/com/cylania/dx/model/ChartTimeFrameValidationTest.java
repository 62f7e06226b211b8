/*
 * Checks ChartTimeFrameValidation.validate on three aggregation and period pairs at a fixed
 * instant: one accepted, one refused by the day cap, and one with too few bars.
 */
package com.cylania.dx.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChartTimeFrameValidationTest {

    /**
     * Passed as the current time, so the outcome does not depend on the clock running the test.
     */
    private static final long NOW = 1_700_000_000_000L;

    @Test
    void barCountAndDayCapsDecide() {
        // 3 months of hourly bars: about 2,200 bars over 92 days, under the 285-day cap.
        assertEquals(ChartTimeFrameValidation.OK, ChartTimeFrameValidation.validate(ChartTimeAggregation.ONE_HOUR, ChartTimePeriod.THREE_MONTHS, NOW));
        // A year of 4-hour bars is only about 2,200 bars, but 365 days pass the 285-day cap.
        assertEquals(ChartTimeFrameValidation.TOO_MANY_BARS, ChartTimeFrameValidation.validate(ChartTimeAggregation.FOUR_HOURS, ChartTimePeriod.ONE_YEAR, NOW));
        // One day of daily bars is a single bar.
        assertEquals(ChartTimeFrameValidation.NO_BARS, ChartTimeFrameValidation.validate(ChartTimeAggregation.DAY, ChartTimePeriod.ONE_DAY, NOW));
    }
}
