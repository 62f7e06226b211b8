/*
 * Holds New York equity session constants and derives dates from them. openCloseRangeForDate
 * builds the open-to-close range for a day, which isMarketOpen and minutesUntilClosing both read.
 * nextEquitiesMarketClose and futuresTradeDate move a date to the next session end through
 * DateHelper. Every member is static and the single enum constant holds no state, so calls need no
 * particular order.
 */
package com.cylania.trade.util;

import com.cylania.pricing.PricingUtil;
import com.cylania.util.DateHelper;
import com.cylania.util.DateUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import tasty.common.Percent;

public enum TradeUtil {
    $;

    public static final double TRADING_DAYS_IN_YEAR = 365;

    /**
     * 6.5 hours times 60 gives 390 minutes, the span from the 9:30 open to the 16:00 close below.
     */
    public static final double MINUTES_IN_TRADING_DAY = 6.5 * 60;

    /**
     * @deprecated use {@link PricingUtil#INTEREST_RATE_PERCENT} instead
     */
    @Deprecated
    public static final Percent INTEREST_RATE = PricingUtil.INTEREST_RATE_PERCENT;

    public static final int TRADING_END_HOUR_NEW_YORK = 16;
    public static final int TRADING_END_MINUTES_NEW_YORK = 0;

    public static final int TRADING_START_HOUR_NEW_YORK = 9;
    public static final int TRADING_START_MINUTES_NEW_YORK = 30;

    public static final int TRADING_MIDNIGHT_HOUR_NEW_YORK = 0;

    public static final int TRADING_FUTURES_START_HOUR_NEW_YORK = 18;
    public static final int TRADING_FUTURES_END_HOUR_NEW_YORK = 17;


    public static long minutesUntilClosing() {
        Date now = new Date();
        TimeRange openClose = openCloseRangeForDate(now);

        DateHelper nowHelper = new DateHelper(now);
        // Copies only year, month and day from now onto a fresh Eastern-zone helper and zeroes
        // seconds and milliseconds. openCloseRangeForDate builds its close without calling
        // useEasternTimeZone.
        DateHelper adjNow = new DateHelper().useEasternTimeZone()
                .setYearMonthDay(nowHelper.getYear(), nowHelper.getMonth(), nowHelper.getDate())
                .setSecond(0).setMillisecond(0);

        Date close = openClose.getEnd();

        long diff = close.getTime() - adjNow.getTimeInMillis();
        // TimeUnit conversion truncates toward zero, so 90.5 minutes becomes 90, and any time past
        // the close gives a negative count.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        return minutes;
    }

    public static class TimeRange {
        public final Date start;
        public final Date end;

        public TimeRange(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        /**
         * Both bounds are exclusive, so a date exactly at start or end is not between;
         * isEqualToStart and isEqualToEnd cover those instants.
         */
        public boolean isBetween(Date date) {
            return date.after(start) && date.before(end);
        }

        public boolean isBefore(Date date) {
            return date.before(start);
        }

        public boolean isAfter(Date date) {
            return date.after(end);
        }

        public boolean isEqualToEnd(Date date) {
            return DateUtil.isEqualWithinTheSecond(date, getEnd());
        }

        public boolean isEqualToStart(Date date) {
            return DateUtil.isEqualWithinTheSecond(date, getStart());
        }
    }

    /**
     * Builds 9:30 and 16:00 on the calendar day of the given date, from the TRADING_START and
     * TRADING_END values.
     */
    public static TimeRange openCloseRangeForDate(Date now) {
        // Only year, month and day are copied from now, and seconds and milliseconds are zeroed,
        // so each boundary falls on an exact minute.
        DateHelper nowHelper = new DateHelper(now);
        DateHelper date = new DateHelper()
                .setYearMonthDay(nowHelper.getYear(), nowHelper.getMonth(), nowHelper.getDate())
                .setSecond(0).setMillisecond(0);

        Date opening = date.newCopy().setHour(TRADING_START_HOUR_NEW_YORK).setMinute(TRADING_START_MINUTES_NEW_YORK).toDate();
        Date closing = date.newCopy().setHour(TRADING_END_HOUR_NEW_YORK).setMinute(TRADING_END_MINUTES_NEW_YORK).toDate();

        return new TimeRange(opening, closing);
    }

    public static boolean isMarketOpen(Date now) {
        DateHelper dateHelper = new DateHelper(now);
        if (dateHelper.isWeekend()) {
            return false;
        }
        TimeRange timeRange = TradeUtil.openCloseRangeForDate(now);
        // Because isBetween excludes its bounds, exactly 9:30:00.000 and 16:00:00.000 both count
        // as closed.
        return timeRange.isBetween(now);
    }

    public static Date equityTradeDate(Date now) {
        DateHelper helper = new DateHelper(now).useEasternTimeZone();
        return helper.toDate();
    }

    public static Date nextEquitiesMarketClose(Date date) {
        Date marketClose = new DateHelper(date)
                .useEasternTimeZone()
                .setToEndOfTradingTime()
                .toDate();

        DateHelper helper = new DateHelper(marketClose);
        // The test is strictly after, so a date equal to the close keeps that day. For example,
        // Friday 17:00 moves to Saturday's close, and the loop below then skips to Monday.
        if(date.after(marketClose)) {
            helper.addDay(1);
        }

        while (helper.isWeekend()) {
            helper.addDay(1);
        }

        return helper.toDate();
    }

    public static Date futuresTradeDate(Date now) {
        DateHelper helper = new DateHelper(now)
                .useEasternTimeZone().setToEndOfFuturesTradingTime();
        Date futuresSessionEnd = helper.toDate();

        // A now exactly at the session end fails before and rolls to the next day's end. Only one
        // calendar day is ever added.
        if(now.before(futuresSessionEnd)) {
            return futuresSessionEnd;
        } else {
            return helper.addDay(1).toDate();
        }
    }
}
