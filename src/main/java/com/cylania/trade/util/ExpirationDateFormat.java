/*
 * Describes five expiration date layouts, each with a three-group regex and the order in which its
 * groups hold year, month and day. Parsing matches a whole string, reorders the groups to year,
 * month, day through toParseOrder, and turns them into the end of that date's trading session via
 * TradeUtil. Formatting goes the other way: it writes year of century, month and day as two digits
 * each, in the order toFormatOrder gives. Output is always six digits, even for the
 * four-digit-year layouts.
 */
package com.cylania.trade.util;

import com.cylania.util.DateHelper;
import com.cylania.util.StringBuilderUtil;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ExpirationDateFormat {

    YYYYMMDD_DASHED(Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})$")) {
        @Override
        public int[] toFormatOrder(int expirationYearOfCentury, int expirationMonth, int expirationDay) {
            return new int[]{expirationYearOfCentury, expirationMonth, expirationDay};
        }

        @Override
        public String[] toParseOrder(String grp1, String grp2, String grp3) {
            return new String[]{grp1, grp2, grp3};
        }
    },
    YYMMDD_DASHED(Pattern.compile("^(\\d{2})-(\\d{2})-(\\d{2})$")) {
        @Override
        public int[] toFormatOrder(int expirationYearOfCentury, int expirationMonth, int expirationDay) {
            return new int[]{expirationYearOfCentury, expirationMonth, expirationDay};
        }

        @Override
        public String[] toParseOrder(String grp1, String grp2, String grp3) {
            return new String[]{grp1, grp2, grp3};
        }
    },
    YYYYMMDD(Pattern.compile("^(\\d{4})(\\d{2})(\\d{2})$")) {
        @Override
        public int[] toFormatOrder(int expirationYearOfCentury, int expirationMonth, int expirationDay) {
            return new int[]{expirationYearOfCentury, expirationMonth, expirationDay};
        }

        @Override
        public String[] toParseOrder(String grp1, String grp2, String grp3) {
            return new String[]{grp1, grp2, grp3};
        }
    },
    /**
     * YYMMDD and MMDDYY share ExpirationDateFormatUtil.DEFAULT, so a string that parses under one
     * also parses under the other, and only the group order decides the date.
     */
    YYMMDD(ExpirationDateFormatUtil.DEFAULT) {
        @Override
        public int[] toFormatOrder(int expirationYearOfCentury, int expirationMonth, int expirationDay) {
            return new int[]{expirationYearOfCentury, expirationMonth, expirationDay};
        }

        @Override
        public String[] toParseOrder(String grp1, String grp2, String grp3) {
            return new String[]{grp1, grp2, grp3};
        }
    },
    MMDDYY(ExpirationDateFormatUtil.DEFAULT) {
        @Override
        public int[] toFormatOrder(int expirationYearOfCentury, int expirationMonth, int expirationDay) {
            // Month and day come first when formatting; e.g. year 24, month 3, day 15 prints
            // 031524.
            return new int[]{expirationMonth, expirationDay, expirationYearOfCentury};
        }

        @Override
        public String[] toParseOrder(String grp1, String grp2, String grp3) {
            // Groups arrive as month, day, year and are returned as year, month, day.
            return new String[]{grp3, grp1, grp2};
        }
    };

    /**
     * Groups 1 to 3 of each pattern must be the date fields, since parse reads exactly these
     * three.
     */
    final Pattern pattern;

    ExpirationDateFormat(Pattern pattern) {
        this.pattern = pattern;
    }

    public abstract int[] toFormatOrder(int expirationYearOfCentury, int expirationMonth, int expirationDay);
    public abstract String[] toParseOrder(String grp1, String grp2, String grp3);
    /**
     * @return The date or null if the rawExp doesn't match this instance's format.
     */
    public Date parse(String rawExpirationDate) {
        final Matcher m = pattern.matcher(rawExpirationDate);
        // The patterns are anchored, so find() succeeds only on a full match; a mismatch gives
        // null.
        if (!m.find()) {
            return null;
        }
        final String grp1 = m.group(1);
        final String grp2 = m.group(2);
        final String grp3 = m.group(3);
        return parse(grp1, grp2, grp3);
    }

    public Date parse(String grp1, String grp2, String grp3) {
        String[] yyyyMMddStr = toParseOrder(grp1, grp2, grp3);
        final String expirationYear = yyyyMMddStr[0];
        final String expirationMonth = yyyyMMddStr[1];
        final String expirationDay = yyyyMMddStr[2];
        return expirationCodeToDate(expirationYear, expirationMonth, expirationDay);
    }

    public String format(Date date) {
        // Capacity 6 fits the three two-digit fields.
        return format(new StringBuilder(6), date).toString();
    }

    public StringBuilder format(StringBuilder b, Date date) {
        final DateHelper dateHelper = new DateHelper(date);
        int yy = dateHelper.getYearOfCentury();
        int MM = dateHelper.getMonth();
        int dd = dateHelper.getDate();
        // Each field is written as two digits, so only the year of century survives from a
        // four-digit year.
        int[] ymdOrder = toFormatOrder(yy, MM, dd);
        StringBuilderUtil.append2Digit(b, ymdOrder[0]);
        StringBuilderUtil.append2Digit(b, ymdOrder[1]);
        StringBuilderUtil.append2Digit(b, ymdOrder[2]);
        return b;
    }

    /**
     * @param expirationYearStr full year, or year of century if at most 99
     * @return the end of the trading session on the given date
     */
    private static Date expirationCodeToDate(String expirationYearStr, String expirationMonthStr, String expirationDayStr) {
        final DateHelper dateHelper = new DateHelper();
        int expirationYear = Integer.parseInt(expirationYearStr);
        int expirationMonth = Integer.parseInt(expirationMonthStr);
        int expirationDay = Integer.parseInt(expirationDayStr);
        // The time of day is cleared before the fields are set; the time actually returned comes
        // from the session range.
        dateHelper.clearTime();
        // Years above 99 are taken as full years, e.g. "2024"; smaller ones such as "24" are set
        // as a year of century.
        if (expirationYear > 99) {
            dateHelper.setYear(expirationYear);
        } else {
            dateHelper.setYearOfCentury(expirationYear);
        }
        dateHelper.setMonth(expirationMonth).setDate(expirationDay);
        // The date is mapped to its trading session, and the session end is returned rather than
        // midnight.
        TradeUtil.TimeRange expirationDate = TradeUtil.openCloseRangeForDate(dateHelper.toDate());
        return expirationDate.getEnd();
    }

}
