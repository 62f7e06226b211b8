package com.cylania.util;

import java.util.Date;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;
import tasty.common.util.TimeZone;

/**
 * Provides globally accessible date formatting and parsing constants.
 */
@JsType
public enum DateFormatter
{

   /** Numeric month and two-digit day, eg 1/02 */
   SHORT_MONTH_DAY("M/dd", TimeZone.NEW_YORK, null, MonthStyle.NUMERIC, NumericStyle.TWO_DIGIT),

   /**
    * Same pattern as SHORT_MONTH_DAY_YEAR_NY but printed in the device's local zone, so one
    * instant can show a different day in the two.
    */
   SHORT_MONTH_DAY_YEAR("M/dd/yy", TimeZone.LOCAL, NumericStyle.TWO_DIGIT, MonthStyle.NUMERIC, NumericStyle.TWO_DIGIT),

   SHORT_MONTH_DAY_YEAR_NY("M/dd/yy", TimeZone.NEW_YORK, NumericStyle.TWO_DIGIT, MonthStyle.NUMERIC, NumericStyle.TWO_DIGIT),

   /** Feb 2, Apr 3, Dec 31, Jan 31 */
   ABBREV_MONTH_DAY("MMM d", TimeZone.NEW_YORK, null, MonthStyle.SHORT, NumericStyle.NUMERIC),

   /** Feb 2, 2013, Apr 3, 2013, Dec 31, 2013, Jan 31, 2013 */
   ABBREV_MONTH_DAY_YEAR("MMM d, yyyy", TimeZone.NEW_YORK, NumericStyle.NUMERIC, MonthStyle.SHORT, NumericStyle.NUMERIC),

   /** "Feb 13", "Mar 14" */
   ABBREV_MONTH_YEAR_DATE("MMM yy", TimeZone.NEW_YORK, NumericStyle.TWO_DIGIT, MonthStyle.SHORT, null),

   /** Hr:min:sec. 12:00:05 (Hours are <strong>zero</strong> based) */
   TIME_24_HOUR("HH:mm:ss", TimeZone.NEW_YORK, false, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, false),

   /** Two-digit hr:min with the locale's am/pm marker, eg 05:35PM */
   TIME_12_HOUR("hh:mma", TimeZone.NEW_YORK, true, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, null, false),

   /** Compact 12-hour-clock time formatter.  Ex: 7:08a */
   TIME_COMPACT("h:mma", TimeZone.LOCAL, true, NumericStyle.NUMERIC, NumericStyle.TWO_DIGIT, null, true),

   /** Hr:min:sec am/pm. 5:35:20a, 4:04:44p. Note hour is <strong>not</strong> zero-based */
   TIME_WITH_SECONDS("h:mm:ssa", TimeZone.LOCAL, true, NumericStyle.NUMERIC, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, true),

   /** ISO date/time, UTC time zone */
   ISO_DATETIME("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.UTC, NumericStyle.NUMERIC, MonthStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, false, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, false),

   /** RFC 3339 date/time with time zone offset, local time zone */
   RFC_3339("yyyy-MM-dd'T'HH:mm:ssZZZZZ", TimeZone.LOCAL, NumericStyle.NUMERIC, MonthStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, false, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, false),

   /** Date and time format for order status. */
   ORDER_STATUS_DATE_TIME("MMM d, yyyy  h:mma", TimeZone.LOCAL, NumericStyle.NUMERIC, MonthStyle.SHORT, NumericStyle.NUMERIC, true, NumericStyle.NUMERIC, NumericStyle.TWO_DIGIT, null, true),

   /** Compact date and time format. Ex: 6/01 1:00p */
   DATE_TIME_COMPACT("M/dd h:mma", TimeZone.LOCAL, null, MonthStyle.NUMERIC, NumericStyle.TWO_DIGIT, true, NumericStyle.NUMERIC, NumericStyle.TWO_DIGIT, null, true),

   /** RFC 5322, GMT time stamp */
   RFC_5322("EEE, dd MMM yyyy HH:mm:ss 'GMT'", TimeZone.UTC, NumericStyle.NUMERIC, MonthStyle.SHORT, NumericStyle.TWO_DIGIT, false, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, NumericStyle.TWO_DIGIT, false);

   enum NumericStyle
   {
      /**
       * toString returns these strings rather than the constant names, so callers reading them get
       * "numeric" or "2-digit".
       */
      NUMERIC("numeric"), TWO_DIGIT("2-digit");

      private final String toString;

      private NumericStyle(String toString)
      {
         this.toString = toString;
      }

      @Override
      public String toString()
      {
         return this.toString;
      }
   };

   enum MonthStyle
   {
      NUMERIC("numeric"), TWO_DIGIT("2-digit"), LONG("long"), SHORT("short"), NARROW("narrow");

      private final String toString;

      private MonthStyle(String toString)
      {
         this.toString = toString;
      }

      @Override
      public String toString()
      {
         return this.toString;
      }
   };

   final String pattern;

   final TimeZone timeZone;
   final DateFormatterInternal dateFormatterInternal;

   final NumericStyle yearStyle;
   final MonthStyle monthStyle;
   final boolean hour12;
   final NumericStyle dayStyle;
   final NumericStyle hourStyle;
   final NumericStyle minuteStyle;
   final NumericStyle secondStyle;
   final boolean amPmShort;

   /** Convenience constructor with null values for time */
   private DateFormatter(String pattern, TimeZone timeZone, NumericStyle yearStyle, MonthStyle monthStyle, NumericStyle dayStyle)
   {
      // Date-only formats get a 24-hour flag of false, no time styles and full am/pm markers.
      this(pattern, timeZone, yearStyle, monthStyle, dayStyle, false, null, null, null, false);
   }

   /** Convenience constructor with null values for date. */
   private DateFormatter(String pattern, TimeZone timeZone, boolean hour12, NumericStyle hourStyle, NumericStyle minuteStyle, NumericStyle secondStyle, boolean amPmShort)
   {
      // Time-only formats leave the year, month and day styles null.
      this(pattern, timeZone, null, null, null, hour12, hourStyle, minuteStyle, secondStyle, amPmShort);
   }

   private DateFormatter(String pattern, TimeZone timeZone, NumericStyle yearStyle, MonthStyle monthStyle, NumericStyle dayStyle, boolean hour12, NumericStyle hourStyle, NumericStyle minuteStyle,
         NumericStyle secondStyle, boolean amPmShort)
   {
      this.pattern = pattern;
      this.timeZone = timeZone;
      this.yearStyle = yearStyle;
      this.monthStyle = monthStyle;
      this.dayStyle = dayStyle;
      this.hour12 = hour12;
      this.hourStyle = hourStyle;
      this.minuteStyle = minuteStyle;
      this.secondStyle = secondStyle;
      this.amPmShort = amPmShort;
      // Runs after every field is assigned, because the factory receives this formatter and reads
      // its pattern, zone and am/pm flag.
      this.dateFormatterInternal = DateFormatterInternalImpl.create(this);
   }

   public String format(Date date)
   {
      // A null date formats to null instead of throwing.
      return null != date ? dateFormatterInternal.format(date) : null;
   }

   public Date parse(String text)
   {
      // Null or empty text parses to null. Text that does not fit the pattern throws from the
      // internal formatter.
      return StringUtil.isPresent(text) ? dateFormatterInternal.parse(text) : null;
   }

   /** Formats the date as "today", "tomorrow", "yesterday", or as fallback uses {@link #SHORT_MONTH_DAY} */
   public static String friendlyDate(Date date)
   {
      return friendlyDate(date, new Date());
   }

   /** Formats the date as "today", "tomorrow", "yesterday", or as fallback uses {@link #SHORT_MONTH_DAY} */
   @JsMethod(name = "friendlyDateWithNow")
   public static String friendlyDate(Date date, Date dateNow)
   {
      // Days are whole days since the epoch, as counted by DateUtil.isSameDay. Two null dates
      // return "today". A null dateNow with a non-null date reaches the DateHelper constructor,
      // which throws IllegalArgumentException.
      if (DateUtil.isSameDay(date, dateNow))
         return "today";

      final DateHelper dateHelper = new DateHelper(dateNow);

      if (DateUtil.isSameDay(date, dateHelper.addDay(-1).toDate()))
         return "yesterday";

      // addDay changes the same helper, so adding 2 to yesterday lands on tomorrow. For a dateNow
      // of May 12, -1 gives May 11 and +2 gives May 13.
      if (DateUtil.isSameDay(date, dateHelper.addDay(2).toDate())) // from yesterday forward to tomorrow
         return "tomorrow";

      return DateFormatter.SHORT_MONTH_DAY.format(date);
   }

}
