package com.cylania.trade.util;

import com.cylania.util.DateHelper;

import java.util.Date;

/**
 * Single-constant enum used only as a holder for static helpers.
 */
public enum ReportingDateUtil {
   $;
   
   /**
    * Checks if the future reporting date is later than or equal to the provided current date.
    *
    * @param currentDate The current date.
    * @param expectedReportDate The future report date.
    * @return true if the report date has NOT passed.  False if the date HAS passed.
    * @see #dateHasNotPassed(Date, Date)
    * @see #reportIsToday(Date, Date)
    */
   public static boolean isRelevant(final Date currentDate, final Date expectedReportDate) {
      // A null report date is never relevant. currentDate must be non-null.
      if (null == expectedReportDate) {
         return false;
      }

      // The same-day check catches a report earlier today, which the strict instant comparison
      // rejects. Example: a report at 09:00 checked at 14:00 the same day is still relevant.
      return reportIsToday(currentDate, expectedReportDate)
            || dateHasNotPassed(currentDate, expectedReportDate);
   }
   
   /**
    * Checks if the future reporting date is later than the provided current date.
    *
    * @param currentDate The current date.
    * @param expectedReportDate The future report date.
    * @return true if the report date has NOT passed.  False if the date HAS passed.
    */
   public static boolean dateHasNotPassed(final Date currentDate, final Date expectedReportDate) {
      if (null == expectedReportDate) {
         return false;
      }

      // Strictly later. An identical instant counts as passed.
      return expectedReportDate.getTime() > currentDate.getTime();
   }
   
   /**
    * Checks if the future reporting date is the same {year, month, day-of-month} as the provided current date.
    *
    * @param currentDate The current date.
    * @param expectedReportDate The future report date.
    * @return true if this report date is "today" relative to the provided current date
    */
   public static boolean reportIsToday(final Date currentDate, final Date expectedReportDate) {
      if (null == expectedReportDate) {
         return false;
      }

      // Compares calendar year, month and day only. Time of day is ignored.
      return new DateHelper(expectedReportDate).isSameYearMonthDay(currentDate);
   }
   
   /**
    * Checks if the future reporting date is the same {year, month, day-of-month} as +1 the provided current date.
    *
    * @param currentDate The current date.
    * @param expectedReportDate The future report date.
    * @return true if this report date is "today" relative to +1 the provided current date
    */
   public static boolean reportIsTomorrow(final Date currentDate, final Date expectedReportDate) {
      if (null == expectedReportDate) {
         return false;
      }
      
      // Advances the current date by one day, then compares calendar days with the report date.
      return new DateHelper(currentDate).addDay(1).isSameYearMonthDay(expectedReportDate);
   }
}
