/*
 * Formats a timestamp with less detail the further back it lies. Times from today show as time
 * only; future times and those back to a six-month boundary show as compact date-time; anything
 * older shows as month-day-year.
 */
package com.cylania.util;

import java.util.Date;

public final class RelativeDateTimeFormatter
{
    private static final RelativeDateTimeFormatter INSTANCE = new RelativeDateTimeFormatter();

    public static RelativeDateTimeFormatter getInstance()
    {
        return INSTANCE;
    }

    public static final int MONTHS_UNTIL_SHOWING_YEAR = -6;

    private RelativeDateTimeFormatter()
    {

    }

    public String format(Date date)
    {
        return format(date, new Date());
    }

    public String format(Date date, Date now)
    {
        if(null == date)
        {
            return "";
        }

        if(date.after(now))
        {
            return DateFormatter.DATE_TIME_COMPACT.format(date);
        }

        DateHelper relativeHelper = DateHelper.withDate(now).setToStartOfDay();
        if(date.after(relativeHelper.toDate()))
            return DateFormatter.TIME_WITH_SECONDS.format(date);

        // Moves the boundary back six months from the start of today. A date three months old then
        // takes the compact form, and one a year old takes the month-day-year form.
        relativeHelper.addMonth(MONTHS_UNTIL_SHOWING_YEAR);

        if(date.after(relativeHelper.toDate()))
            return DateFormatter.DATE_TIME_COMPACT.format(date);

        return DateFormatter.SHORT_MONTH_DAY_YEAR.format(date);
    }
}
