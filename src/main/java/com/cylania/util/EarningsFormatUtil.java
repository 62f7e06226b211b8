/*
 * Builds a one-sentence earnings announcement from an Earnings record and a reference date,
 * choosing wording by whether the date is estimated, whether it falls today or tomorrow, and the
 * time of day.
 */
package com.cylania.util;

import com.cylania.trade.model.stock.Earnings;

import java.util.Date;

public enum EarningsFormatUtil
{
   $;

   public static String generateDescription(Earnings earnings, Date currentDate)
   {
      StringBuilder sb = new StringBuilder();

      sb.append("Earnings ");
      if (earnings.isEstimated())
      {
         sb.append("are estimated to");
      }
      else
      {
         sb.append("will");
      }

      sb.append(" be announced ");

      // Today is checked before tomorrow; any other day falls through to the expected report date,
      // formatted as M/dd/yy in the local time zone.
      if (earnings.earningsAreToday(currentDate))
      {
         sb.append("today");
      }
      else if (earnings.earningsAreTomorrow(currentDate))
      {
         sb.append("tomorrow");
      }
      else
      {
         final Date earningsDate = earnings.getExpectedReportDate();
         sb.append("on ");
         sb.append(DateFormatter.SHORT_MONTH_DAY_YEAR.format(earningsDate));
      }

      // A null time of day, or any value other than BEFORE or AFTER, leaves the sentence without a
      // market-hours suffix.
      if (earnings.getTimeOfDay() != null)
      {
         switch (earnings.getTimeOfDay())
         {
            case BEFORE:
               sb.append(" before market open");
               break;
            case AFTER:
               sb.append(" after market close");
               break;
            default:
               break;
         }
      }

      return sb.toString();
   }

}
