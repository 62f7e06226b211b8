package com.cylania.util;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import tasty.common.util.StringUtil;

public enum DateUtil
{
   $;

   // public constants
   public static final long SECOND = TimeUnit.SECONDS.toMillis(1);
   public static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
   public static final long HOUR = TimeUnit.HOURS.toMillis(1);
   public static final long DAY = TimeUnit.DAYS.toMillis(1);

   public static Date of(int year, int month, int day)
   {
      return new DateHelper().setYearMonthDay(year, month, day).toDate();
   }

   /**
    * Parses a year-month-day string such as "2016-05-12" as noon in the NYSE time zone.
    *
    * @param yearMonthDay In a year-month-day format such as "2016-05-12"
    * @return null if the argument is not present or does not have exactly three values separated by a hyphen
    * @throws NumberFormatException if the year/month/day are not all values that can be parsed as integers
    */
   public static Date parseYearMonthDayWithoutTimeZone(String yearMonthDay)
   {
      if (!StringUtil.isPresent(yearMonthDay))
         return null;

      // A limit of -1 keeps trailing empty parts, so "2016-05-" has three parts and throws in
      // parseInt instead of returning null.
      final String[] dateParts = yearMonthDay.split("\\-", -1);
      if (dateParts.length != 3)
         return null;

      final int year = Integer.parseInt(dateParts[0]);
      final int month = Integer.parseInt(dateParts[1]);
      final int day = Integer.parseInt(dateParts[2]);

      // Noon Eastern is 16:00 or 17:00 UTC, so the result has the same whole-day count since the
      // epoch as the given date, and isSameDay agrees with it.
      DateHelper dateHelper = new DateHelper().useEasternTimeZone().setYearMonthDay(year, month, day).clearTime().setHour(12); // Middle of day

      return dateHelper.toDate();
   }

   public static boolean isEqualWithinTheSecond(Date date1, Date date2)
   {
      // Two null dates count as equal.
      if (Objects.equals(date1, date2))
         return true;

      if (date1 == null || date2 == null)
         return false;

      final long time1 = date1.getTime();
      final long time2 = date2.getTime();

      // Times are truncated to whole seconds, so 999 ms and 1000 ms differ although they are 1 ms
      // apart, while 1000 and 1999 match.
      final long seconds1 = TimeUnit.MILLISECONDS.toSeconds(time1);
      final long seconds2 = TimeUnit.MILLISECONDS.toSeconds(time2);

      return seconds1 == seconds2;
   }

   /**
    * Checks whether or not two dates fall on the same day counted in whole days since the epoch.
    *
    * @return true if the day values are equal
    */
   public static boolean isSameDay(Date date1, Date date2)
   {
      if (Objects.equals(date1, date2))
         return true;

      if (date1 == null || date2 == null)
         return false;

      final long time1 = date1.getTime();
      final long time2 = date2.getTime();

      // Days are cut at UTC midnight, not local midnight, so 23:30 and 00:30 UTC on the next day
      // are different days.
      final long days1 = TimeUnit.MILLISECONDS.toDays(time1);
      final long days2 = TimeUnit.MILLISECONDS.toDays(time2);

      return days1 == days2;
   }

   /**
    * Calculates the number of days between two dates.
    *
    * @param date1 Not null
    * @param date2 Not null
    * @return absolute number of days between the two dates
    */
   public static long daysBetween(Date date1, Date date2)
   {
      if (null == date1 || null == date2)
         throw new IllegalArgumentException("Dates cannot be null");

      return daysBetween(date1.getTime(), date2.getTime());
   }

   /**
    * Yields difference in days.
    *
    * @param date1 time since the epoch
    * @param date2 time since the epoch
    * @return number of days between the two times
    */
   public static long daysBetween(final long date1, final long date2)
   {
      // Each time is truncated to whole days first, so 23:59 and 00:01 UTC on the next day are one
      // day apart. Argument order does not matter.
      long date1DaysSinceEpoch = TimeUnit.MILLISECONDS.toDays(date1);
      long date2DaysSinceEpoch = TimeUnit.MILLISECONDS.toDays(date2);

      return Math.abs(date1DaysSinceEpoch - date2DaysSinceEpoch);
   }

   /** Number of days from the start of the current year until now */
   public static long daysSinceStartOfYear()
   {
      return daysBetween(System.currentTimeMillis(), DateHelper.now().setToStartOfYear().getTimeInMillis());
   }

}
