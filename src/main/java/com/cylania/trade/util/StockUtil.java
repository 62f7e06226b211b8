/*
 * Answers whether a stock quote has an upcoming dividend or earnings event, and counts days to the
 * next dividend. The no-time overloads read the clock once and pass it down to the Date or
 * millisecond versions, which do the checks.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.stock.Earnings;
import com.cylania.util.DateUtil;

import java.util.Date;
import java.util.Objects;

public enum StockUtil {
    $;

    public static boolean hasUpcomingEvents(StockQuote quote) {
        Date now = new Date();
        // One Date serves both checks, so both are judged at the same instant.
        return hasDividends(quote, now) || hasEarnings(quote, now);
    }

    public static boolean hasUpcomingEarnings(StockQuote quote) {
        return hasEarnings(quote, new Date());
    }

    /**
     * A quote without earnings data gives false; a null quote throws.
     */
    public static boolean hasEarnings(StockQuote quote, Date date) {
        Objects.requireNonNull(quote);
        Earnings earnings = quote.getEarnings();
        if(null == earnings) {
            return false;
        }
        return earnings.areVisibleAndRelevant(date);
    }

    public static boolean hasUpcomingDividends(StockQuote quote) {
        return hasDividends(quote, System.currentTimeMillis());
    }

    public static boolean hasUpcomingDividends(StockQuote quote, long now) {
        return hasDividends(quote, now);
    }

    public static boolean hasDividends(StockQuote quote, Date date) {
        return hasDividends(quote, date.getTime());
    }

    public static boolean hasDividends(StockQuote quote, long now) {
        Objects.requireNonNull(quote);
        Date dividendDate = quote.getDividendDate();
        if(null == dividendDate) {
            return false;
        }
        // Strictly later only: a dividend dated exactly at now is not upcoming.
        return dividendDate.getTime() > now;
    }

    static int calcDaysToDividends(StockQuote quote, long now) {
        if(hasUpcomingDividends(quote, now)) {
            return (int) DateUtil.daysBetween(quote.getDividendDate().getTime(), now);
        } else {
            // Sentinel for no upcoming dividend, distinct from any real day count.
            return Integer.MIN_VALUE;
        }
    }

    public static int calcDaysToDividends(StockQuote quote) {
        return calcDaysToDividends(quote, System.currentTimeMillis());
    }

}
