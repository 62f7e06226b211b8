package com.cylania.util;

import androidx.annotation.Nullable;

import com.cylania.net.DoughParseException;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jsinterop.annotations.JsMethod;

import tasty.common.util.StringUtil;

/**
 * Methods to parse and format ISO date/time strings.
 * <p>
 * <strong>Tip:</strong> {@link #parseIsoDateTime(String)} can be used for JS
 */
public enum DateTimeUtil
{
   $;

   /** ISO date/time: 2016-05-12T14:26:54.114-04:00 or Z */
   private static final Pattern VALID_DATETIME_REGEX = Pattern.compile("^(\\d{4}\\-\\d{2}\\-\\d{2}T)(\\d{2}\\:\\d{2}\\:\\d{2})(\\.(\\d{1,3}))?([zZ]|(?:[\\+-])(?:[01]\\d|2[0-3]):?(?:[0-5]\\d)?)?$");
   /** Date format such as 2016-05-12. */
   private static final Pattern VALID_DATE_REGEX = Pattern.compile("^\\d{4}\\-\\d{2}\\-\\d{2}$");

   public static final String ZULU_SYMBOL = "Z";
   public static final String GMT_ZERO_OFFSET = "-0000";

   /** Parses a "yyyy-MM-dd" date into a {@link Date} at the end of trading time */
   @Nullable
   public static Date parseDate(String strDate)
   {
      if (StringUtil.isEmpty(strDate))
         return null;

      // Empty text returns null. Any other text must be exactly dddd-dd-dd or DoughParseException
      // is thrown.
      Matcher matcher = VALID_DATE_REGEX.matcher(strDate);
      if (!matcher.matches())
         throw new DoughParseException("Invalid date format: " + strDate);

      final DateHelper dateHelper = parseIsoDate(strDate);
      return dateHelper.setToEndOfTradingTime().toDate();
   }

   public static Date parseDateTime(String strDateTime)
   {
      final DateHelper dateHelper = parseIsoDateTime(strDateTime);
      if (null == dateHelper)
         return null;

      return dateHelper.toDate();
   }

   private static int parseMillis(String millis)
   {
      // Normalizes a fraction of 1-3 digits to milliseconds.
      if (StringUtil.isEmpty(millis))
         return 0;

      try
      {
         int value = Integer.parseInt(millis);

         // Fraction digits are scaled to milliseconds: "1" is 100, "12" is 120, and "123" stays
         // 123.
         if (millis.length() < 2)
            return value * 100;
         else if (millis.length() < 3)
            return value * 10;
         else
            return value;
      }
      catch (NumberFormatException e)
      {
         // Non-numeric text yields 0 ms.
         return 0;
      }
   }

   /**
    * SimpleDateFormat's Z parses offsets like -0400 without a colon, so "-04:00" becomes "-0400"
    * and "Z" becomes "-0000".
    */
   private static String parseTimeZone(String timeZone)
   {
      // The "Z" symbol is the equivalent of -0000.
      if (ZULU_SYMBOL.equalsIgnoreCase(timeZone))
         return GMT_ZERO_OFFSET;
      else
         return timeZone.replace(":", "");
   }

   /**
    * Parses a date without time.
    *
    * @param text - date in the format "yyyy-MM-dd"
    * @return {@link DateHelper} of that date in the Eastern time zone, keeping the current time of day
    */
   @JsMethod
   public static DateHelper parseIsoDate(String text)
   {
      return parseIsoDate(text, System.currentTimeMillis());
   }

   /**
    * There is no format check here. Text without two hyphens throws
    * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
    */
   static DateHelper parseIsoDate(String text, long now)
   {
      // Example "yyyy-MM-dd"
      String[] parts = text.split("-", -1);

      // Only the date fields are replaced, so the Eastern time of day is kept. "2016-05-12" read
      // at 14:30 New York time yields May 12 2016 14:30 Eastern.
      DateHelper dh = new DateHelper().setTimeInMillis(now);
      dh.useEasternTimeZone().
         setDayOfMonth(Integer.parseInt(parts[2])).
         setMonth(Integer.parseInt(parts[1])).
         setYear(Integer.parseInt(parts[0]));

      return dh;
   }

   /**
    * Parses an ISO date/time such as 2016-05-12T14:26:54.114-04:00.
    *
    * @param dateTime - ISO date/time
    */
   @JsMethod
   public static DateHelper parseIsoDateTime(String dateTime)
   {
      if (StringUtil.isEmpty(dateTime))
         return null;

      Matcher matcher = VALID_DATETIME_REGEX.matcher(dateTime);
      if (!matcher.matches())
         throw new DoughParseException("Invalid datetime format: " + dateTime);

      if (null == matcher.group(5))
         throw new DoughParseException("Invalid datetime format: " + dateTime);

      String date = matcher.group(1);
      String time = matcher.group(2);
      int millis = parseMillis(matcher.group(4));
      String timeZone = parseTimeZone(matcher.group(5));

      // E.g. "2016-05-12T14:26:54.114-04:00" becomes "2016-05-12T14:26:54-0400". The fraction is
      // dropped because RFC_3339 has no millisecond field, and it is set back below.
      String src = date + time + timeZone;
      Date parsed = DateFormatter.RFC_3339.parse(src);

      DateHelper dateHelper = DateHelper.withDate(parsed);
      if (0 == millis)
         return dateHelper;
      else
         return dateHelper.setMillisecond(millis);
   }

   /**
    * Formats a date without time.
    *
    * @param date {@link Date}
    * @return Eastern time formatted as "yyyy-MM-dd"
    */
   @JsMethod
   public static String formatIsoDate(Date date)
   {
      StringBuilder sb = new StringBuilder();
      // Fields are read in Eastern time, so 02:00 UTC on May 13 prints "2016-05-12". A null date
      // throws IllegalArgumentException.
      final DateHelper dh = DateHelper.withDate(date);
      sb.append(dh.getYear()).append("-");
      StringBuilderUtil.append2Digit(sb, dh.getMonth()).append("-");
      StringBuilderUtil.append2Digit(sb, dh.getDayOfMonth());
      return sb.toString();
   }

   /**
    * For formatting a date.
    *
    * @return UTC time formatted as "yyyy-MM-dd'T'HH:mm:ss'Z'"
    */
   public static String formatIsoDateTime(Date date)
   {
      // A null date gives null.
      return DateFormatter.ISO_DATETIME.format(date);
   }
}
