/*
 * Lists the selectable chart time ranges in ascending length, from the current day up to twenty
 * years, and ChartState relies on that order when it widens or narrows a period. Most values start
 * a given number of units before now through their PeriodStartType. The four to-date values
 * override toStartTime to begin at hour zero of the current day, or at the start of the current
 * week, month or year. toBarCount passes that start time on to the start type, and
 * ChartTimeFrameValidation treats the result as a span in milliseconds.
 */
package com.cylania.dx.model;

import com.cylania.util.DateHelper;
import com.cylania.util.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType
public enum ChartTimePeriod {
    TODAY("Today", PeriodStartType.DAY) {
        @Override
        public long toStartTime(long now) {
            return DateHelper.withTime(now).setHour(0).getTimeInMillis();
        }
    },
    ONE_DAY("1D", PeriodStartType.DAY, 1),
    TWO_DAYS("2D", PeriodStartType.DAY, 2),
    THREE_DAYS("3D", PeriodStartType.DAY, 3),
    FOUR_DAYS("4D", PeriodStartType.DAY, 4),
    FIVE_DAYS("5D", PeriodStartType.DAY, 5),
    WEEK_TO_DATE("WTD", PeriodStartType.WEEK) {
        @Override
        public long toStartTime(long now) {
            return DateHelper.withTime(now).setToStartOfWeek().getTimeInMillis();
        }
    },
    TWO_WEEKS("2W", PeriodStartType.WEEK, 2),
    THREE_WEEKS("3W", PeriodStartType.WEEK, 3),
    MONTH_TO_DATE("MTD", PeriodStartType.MONTH) {
        @Override
        public long toStartTime(long now) {
            return DateHelper.withTime(now).setToStartOfMonth().getTimeInMillis();
        }
    },
    ONE_MONTH("1M", PeriodStartType.MONTH, 1),
    TWO_MONTHS("2M", PeriodStartType.MONTH, 2),
    THREE_MONTHS("3M", PeriodStartType.MONTH, 3),
    FOUR_MONTHS("4M", PeriodStartType.MONTH, 4),
    FIVE_MONTHS("5M", PeriodStartType.MONTH, 5),
    SIX_MONTHS("6M", PeriodStartType.MONTH, 6),
    YEAR_TO_DATE("YTD", PeriodStartType.YEAR) {
        @Override
        public long toStartTime(long now) {
            return DateHelper.withTime(now).setToStartOfYear().getTimeInMillis();
        }
    },
    ONE_YEAR("1Y", PeriodStartType.YEAR, 1),
    TWO_YEARS("2Y", PeriodStartType.YEAR, 2),
    THREE_YEARS("3Y", PeriodStartType.YEAR, 3),
    FOUR_YEARS("4Y", PeriodStartType.YEAR, 4),
    FIVE_YEARS("5Y", PeriodStartType.YEAR, 5),
    TEN_YEARS("10Y", PeriodStartType.YEAR, 10),
    TWENTY_YEARS("20Y", PeriodStartType.YEAR, 20);

    /**
     * Declaration order is the order determineNextPeriod walks; it recognises the to-date entries
     * by a count of 1.
     */
    public static List<ChartTimePeriod> LIST;

    static {
        LIST = Collections.unmodifiableList(Arrays.asList(values()));
    }

    private final String displayName;
    private final PeriodStartType startType;
    private final int count;
    private final int offset;

    /**
     * To-date constructor: passing count 0 stores count 1 and offset 0.
     */
    ChartTimePeriod(String displayName, PeriodStartType startType) {
        this(displayName, startType, 0);
    }

    /**
     * Stores one more than the given count, and the offset as one minus that: FIVE_DAYS gets count
     * 6 and offset -5, and ONE_MONTH gets count 2 and offset -1.
     */
    ChartTimePeriod(String displayName, PeriodStartType startType, int count) {
        this.displayName = displayName;
        this.startType = startType;
        this.count = count + 1;
        this.offset = 1 - this.count;
    }

    @JsProperty
    public String getDisplayName() {
        return displayName;
    }

    @SuppressWarnings("WeakerAccess")
    public PeriodStartType getStartType() {
        return startType;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public long toBarCount(long now) {
        return startType.toBarCount(now, toStartTime(now), this);
    }

    public long toStartTime(long now) {
        return startType.toStartTime(now, offset);
    }

    /**
     * Keyed by display name, so parse("3M") gives THREE_MONTHS; unknown names give an empty
     * Optional.
     */
    private static final ImmutableMap<String, ChartTimePeriod> MAP =
            ImmutableMap.create(String.class, ChartTimePeriod.class, ChartTimePeriod::getDisplayName, values());

    public static Optional<ChartTimePeriod> parse(String value) {
        return MAP.getOpt(value);
    }
}
