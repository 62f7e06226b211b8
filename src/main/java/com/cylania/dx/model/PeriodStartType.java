/*
 * Turns a period kind into calendar arithmetic. toStartTime clears a timestamp to the start of its
 * day, shifts it by count units through the constant's applyOffset, and adds one hour. toBarCount
 * gives a span in milliseconds: by default the elapsed time from start to now, while DAY and WEEK
 * ignore both timestamps and derive the span from the period's count. CUSTOM has no offset of its
 * own and throws if asked for one.
 */
package com.cylania.dx.model;

import com.cylania.util.DateHelper;

enum PeriodStartType {
    CUSTOM(null) {
        @Override
        DateHelper applyOffset(DateHelper date, int offset) {
            throw new IllegalStateException("Should provide custom impl");
        }
    },
    DAY("D") {
        @Override
        DateHelper applyOffset(DateHelper date, int offset) {
            return date.addDay(offset);
        }
        @Override
        public long toBarCount(long now, long start, ChartTimePeriod period) {
            // The span is fixed by the count alone, for example a count of 3 gives three day
            // intervals whatever now and start are.
            return period.getCount() * AggregationType.DAY.getIntervalMillis();
        }
    },
    WEEK("W") {
        @Override
        DateHelper applyOffset(DateHelper date, int offset) {
            // The offset counts weeks, so an offset of 2 moves the date 14 calendar days.
            return date.addDay(offset * 7);
        }
        @Override
        public long toBarCount(long now, long start, ChartTimePeriod period) {
            // five trading days per week
            return period.getCount() * AggregationType.DAY.getIntervalMillis() * 5L;
        }
    },
    MONTH("M") {
        @Override
        DateHelper applyOffset(DateHelper date, int offset) {
            return date.addMonth(offset);
        }
    },
    YEAR("Y") {
        @Override
        DateHelper applyOffset(DateHelper date, int offset) {
            return date.addYear(offset);
        }
    };


    private final String suffix;

    
    private PeriodStartType(final String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Example: offset 1 under DAY yields the next day's start plus one hour interval.
     */
    public long toStartTime(long now, int count) {
        // clear to day start, apply the offset, then add one hour
        return applyOffset(DateHelper.withTime(now).clearTime(), count).getTimeInMillis() + AggregationType.HOUR.getIntervalMillis();
    }

    /**
     * Used by MONTH, YEAR and CUSTOM, which do not override it; start after now gives a negative
     * span.
     */
    long toBarCount(long now, long start, final ChartTimePeriod period) {
        return now - start;
    }

    abstract DateHelper applyOffset(DateHelper dayStart, int count);
}
