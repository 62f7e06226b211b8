package com.cylania.util;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import tasty.common.util.GwtIncompatible;
import tasty.common.util.TimeZone;

/**
 * Wrapper around Java's Calendar class to make it more convenient to use.
 * <p>
 * <strong>Important:</strong>{@link #getMonth()} uses the one-based months: Jan = 1 … Dec = 12
 * <p>
 * The methods in this class are usually chained: dh.clearTime().setMonth(7)
 */
@GwtIncompatible
public class DateHelper extends AbstractDateHelper<DateHelper>
{

   /** Week of the month of a regular expiration: the third Friday of the month */
   private static final int REGULAR_EXPIRATION_WEEK = 3;

   /** Converts our {@link TimeZone} to a {@link java.util.TimeZone} for the {@link Calendar}. */
   static java.util.TimeZone toJavaTimeZone(TimeZone timeZone)
   {
      // LOCAL resolves to the JVM default zone at call time. Other zones go by ID, and Java falls
      // back to GMT for an ID it does not know.
      return timeZone == timeZone.LOCAL ? java.util.TimeZone.getDefault() : java.util.TimeZone.getTimeZone(timeZone.getZoneIdString());
   }

   final static java.util.TimeZone UTC_TIME_ZONE = toJavaTimeZone(TimeZone.UTC);

   /**
    * This is New York, and every helper from the public constructors starts in it.
    */
   final static java.util.TimeZone DEFAULT_TIME_ZONE = toJavaTimeZone(TimeZone.NEW_YORK);

   /** Returns a NYSE date for the current day and time. */
   public static DateHelper now()
   {
      return new DateHelper();
   }

   public static DateHelper withDate(Date date)
   {
      return new DateHelper(date);
   }

   /** Returns a NYSE date for the given Gregorian date and a starting time of midnight. */
   public static DateHelper withDate(int year, int month, int day)
   {
      return withDateTime(year, month, day, 0, 0, 0, 0);
   }

   /** Returns a NYSE date for the given Gregorian date, hour and minutes. */
   public static DateHelper withDateTime(int year, int month, int day, int hour, int minutes)
   {
      return withDateTime(year, month, day, hour, minutes, 0, 0);
   }

   /** Returns a NYSE date for the given Gregorian date and time. */
   public static DateHelper withDateTime(int year, int month, int day, int hour, int minutes, int seconds, int ms)
   {
      return new DateHelper().setDateTime(year, month, day, hour, minutes, seconds, ms);
   }

   /** Returns a NYSE date for the given millis of time. */
   public static DateHelper withTime(long millis)
   {
      return new DateHelper().setTimeInMillis(millis);
   }

   /** java.util.Calendar stores zero-based months: Jan = 0 … Dec = 11 */
   private final Calendar cal;

   /** Returns a NYSE ("Eastern") date for the current day */
   public DateHelper()
   {
      this(new GregorianCalendar(DEFAULT_TIME_ZONE));
   }

   /** Returns a NYSE ("Eastern") date for the given {@link Date} */
   public DateHelper(Date date)
   {
      // Builds an Eastern calendar at the current time first, then overwrites the instant. A null
      // date throws after that.
      this();

      if (null == date)
         throw new IllegalArgumentException("date is null");

      this.cal.setTime(date);
   }

   private DateHelper(Calendar cal)
   {
      this.cal = cal;
   }

   /** {@inheritDoc} */
   @Override
   public long getTimeInMillis()
   {
      return this.cal.getTimeInMillis();
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setTimeInMillis(long millis)
   {
      this.cal.setTimeInMillis(millis);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public boolean isSameYearMonthDay(Date date)
   {
      // The argument is read in Eastern time whatever zone this helper uses. A null date throws
      // IllegalArgumentException.
      return isSameYearMonthDay(new DateHelper(date));
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper useUtc()
   {
      this.cal.setTimeZone(UTC_TIME_ZONE);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public int getYear()
   {
      return this.cal.get(Calendar.YEAR);
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setYear(int year)
   {
      this.cal.set(Calendar.YEAR, year);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public int getMonth()
   {
      return this.cal.get(Calendar.MONTH) + 1; // java.util.Calendar stores months zero-based: Jan = 0, Feb = 1, …
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setMonth(int month)
   {
      this.cal.set(Calendar.MONTH, month - 1); // java.util.Calendar stores months zero-based: Jan = 0, Feb = 1, …
      return this;
   }

   /**
    * {@inheritDoc}
    * <p>{@link java.util.Calendar#DAY_OF_MONTH} is one-based.
    */ 
   @Override
   public int getDayOfMonth()
   {
      return this.cal.get(Calendar.DAY_OF_MONTH);
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setDayOfMonth(int dayOfMonth)
   {
      // The calendar is lenient, so out-of-range days roll over: day 0 is the last day of the
      // previous month, and day 32 of May is June 1.
      this.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      return this;
   }

   /**
    * @return Guaranteed to be non-null
    */
   @Override
   @NonNull
   public DayOfWeek getDayOfWeek()
   {
      // java.util.Calendar.SUNDAY == 1 maps to DayOfWeek.values()[0]
      // java.util.Calendar.DAY_OF_WEEK == 7

      int calDayOfWeek = this.cal.get(Calendar.DAY_OF_WEEK);
      // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this needs DayOfWeek to list seven
      // constants starting with Sunday.
      return DayOfWeek.values()[(calDayOfWeek - 1)];
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper toRegularExpirationFriday()
   {
      // Both fields are set together so Calendar resolves the date from week-in-month and weekday,
      // keeping year and month. Any day of May 2016 becomes Friday May 20.
      this.cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
      this.cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, REGULAR_EXPIRATION_WEEK);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public boolean isWeeklyExpiration()
   {
      // DAY_OF_WEEK_IN_MONTH is 3 for days 15 to 21 whatever the weekday, so only dates outside
      // that range count as weekly.
      return this.cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) != REGULAR_EXPIRATION_WEEK;
   }

   /** {@inheritDoc} */
   @Override
   public boolean isSameTimeZone(DateHelper other)
   {
      return cal.getTimeZone().equals(other.cal.getTimeZone());
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper useLocalZone()
   {
      this.cal.setTimeZone(java.util.TimeZone.getDefault());
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public int getHour()
   {
      return this.cal.get(Calendar.HOUR_OF_DAY);
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setHour(int hour)
   {
      this.cal.set(Calendar.HOUR_OF_DAY, hour);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public int getMinute()
   {
      return this.cal.get(Calendar.MINUTE);
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setMinute(int minute)
   {
      this.cal.set(Calendar.MINUTE, minute);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public int getSecond()
   {
      return this.cal.get(Calendar.SECOND);
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setSecond(int second)
   {
      this.cal.set(Calendar.SECOND, second);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public int getMillisecond()
   {
      return this.cal.get(Calendar.MILLISECOND);
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setMillisecond(int ms)
   {
      this.cal.set(Calendar.MILLISECOND, ms);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public Date toDate()
   {
      return this.cal.getTime();
   }

   @Override
   public String toString()
   {
      return this.cal.toString();
   }

   @Override
   public int hashCode()
   {
      return this.cal.hashCode();
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;

      if (!(o instanceof DateHelper))
         return false;

      DateHelper other = (DateHelper)o;
      // Calendar equality also compares zone and calendar settings, so the same instant in Eastern
      // and in UTC is not equal.
      return this.cal.equals(other.cal);
   }

   @Override
   public DateHelper newCopy()
   {
      // The copy keeps the instant but starts in Eastern time, not in this helper's zone.
      return new DateHelper(this.cal.getTime());
   }

   @Override
   public DateHelper useEasternTimeZone()
   {
      this.cal.setTimeZone(DEFAULT_TIME_ZONE);
      return this;
   }

   @Override
   public DateHelper addYear(int i)
   {
      this.cal.add(Calendar.YEAR, i);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper addMonth(int i)
   {
      // Calendar.add pins the day to the new month's length: Jan 31 plus one month is Feb 28 or
      // 29.
      this.cal.add(Calendar.MONTH, i);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper addDay(int i)
   {
      this.cal.add(Calendar.DAY_OF_MONTH, i);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper clearTime()
   {
      // Midnight in the helper's current zone. The date itself is unchanged.
      this.cal.set(Calendar.HOUR_OF_DAY, 0);
      this.cal.set(Calendar.MINUTE, 0);
      this.cal.set(Calendar.SECOND, 0);
      this.cal.set(Calendar.MILLISECOND, 0);
      return this;
   }

   /** {@inheritDoc} */
   @Override
   public boolean isAm()
   {
      int amPm = this.cal.get(Calendar.AM_PM);
      return amPm == Calendar.AM;
   }

   /** {@inheritDoc} */
   @Override
   public boolean isPm()
   {
      int amPm = this.cal.get(Calendar.AM_PM);
      return amPm == Calendar.PM;
   }

   /** {@inheritDoc} */
   @Override
   public DateHelper setToStartOfWeek()
   {
      // The first day of the week follows the default locale, e.g. Sunday in the US and Monday in
      // much of Europe. Time of day is kept.
      int calendarDay = this.cal.getFirstDayOfWeek();
      this.cal.set(Calendar.DAY_OF_WEEK, calendarDay);
      return this;
   }

}
