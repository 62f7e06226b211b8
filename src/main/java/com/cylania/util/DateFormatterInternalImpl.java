package com.cylania.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tasty.common.util.GwtIncompatible;

/**
 * JVM formatter. Each DateFormatter constant owns one instance, shared by all threads.
 */
@GwtIncompatible
public class DateFormatterInternalImpl implements DateFormatterInternal
{
   /** One DateFormat per thread since SimpleDateFormat isn't thread safe. */
   private final ThreadLocal<DateFormat> threadLocal;

   /** Factory method */
   public static DateFormatterInternal create(DateFormatter formatter)
   {
      return new DateFormatterInternalImpl(formatter);
   }

   /** Replaces the am/pm strings based on the phone's locale with 'a' and 'p' */
   private static void replaceAmPmStrings(SimpleDateFormat dateFormat)
   {
      // Starts from the default locale's symbols so month and day names stay localised; only the
      // am/pm markers change.
      final DateFormatSymbols clone = new DateFormatSymbols(Locale.getDefault());
      clone.setAmPmStrings(new String[]{"a", "p"});
      dateFormat.setDateFormatSymbols(clone);
   }

   DateFormatterInternalImpl(final DateFormatter formatter)
   {
      // New SimpleDateFormat for each thread
      this.threadLocal = new ThreadLocal<DateFormat>()
      {
         @Override
         protected DateFormat initialValue()
         {
            // Built lazily on a thread's first get, reading the formatter's fields at that point.
            // RFC 5322 day and month names are English in every locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatter.pattern,
                  DateFormatter.RFC_5322 == formatter ? Locale.US : Locale.getDefault(Locale.Category.FORMAT));
            dateFormat.setTimeZone(DateHelper.toJavaTimeZone(formatter.timeZone));
            if (formatter.amPmShort)
               replaceAmPmStrings(dateFormat);

            return dateFormat;
         }
      };
   }

   @Override
   public String format(Date date)
   {
      return threadLocal.get().format(date);
   }

   @Override
   public Date parse(String text)
   {
      try
      {
         return threadLocal.get().parse(text);
      }
      catch (ParseException e)
      {
         // Wraps the checked ParseException so callers need no try block. The message carries the
         // rejected text.
         throw new RuntimeException("Unable to parse: " + text, e);
      }
   }


}
