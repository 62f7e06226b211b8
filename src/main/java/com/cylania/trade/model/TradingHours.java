/*
 * Defines the three windows in which an order can execute and translates between them and text.
 * parse accepts either the constant name or a spaced display form, ignoring case. toString and
 * getDescription produce labels for display, and absent or unrecognized input gives null rather
 * than an exception.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

/**
 * <p>
 * What times of day the order can be executed.
 * </p>
 *
 */
@JsType
public enum TradingHours
{
   MARKET_HOURS,
   EXTENDED_HOURS,
   TWENTY_FOUR_HOURS;
   
   public static TradingHours parse(String value)
   {
      if(!StringUtil.isPresent(value))
      {  return null;  }
      
      // Upper-casing first lets input such as "24 hours" or "Market hours" match, so each label
      // returned by toString, for example "Extended Hours", parses back to the same constant.
      switch(value.toUpperCase())
      {
         case "MARKET_HOURS":
         case "MARKET HOURS":
            return MARKET_HOURS;
         case "EXTENDED_HOURS":
         case "EXTENDED HOURS":
            return EXTENDED_HOURS;
         case "TWENTY_FOUR_HOURS":
         case "24 HOURS":
            return TWENTY_FOUR_HOURS;
            
         default:
            return null;
      }
   }
   
   public static String toString(TradingHours value)
   {
      if(null == value)
      {  return null;  }
      
      switch(value)
      {
         case MARKET_HOURS:
            return "Market Hours";
         case EXTENDED_HOURS:
            return "Extended Hours";
         case TWENTY_FOUR_HOURS:
            return "24 Hours";
         default:
            return null;
      }
   }
   
   
   public String getDescription()
   {
      switch(this)
      {
         case MARKET_HOURS:
            return "Monday to Friday from 8:30 AM to 3 PM CT (NYSE market hours)";
         case EXTENDED_HOURS:
            return "Monday to Friday from 6 AM to 7 PM CT";
         case TWENTY_FOUR_HOURS:
            return "Sunday 7 PM to Friday 7 PM CT";
         default:
            return null;
      }
   }
}
