/*
 * Pairs each session kind with a fixed TradingHours value. It resolves a kind either from its
 * name, ignoring case, or from a TradingHours value. Both lookups scan values() in declaration
 * order and return null rather than throwing when nothing matches.
 */
package com.cylania.trade.model;

import tasty.common.util.StringUtil;

public enum SessionKind
{
   REGULAR(TradingHours.MARKET_HOURS), OVERNIGHT(TradingHours.TWENTY_FOUR_HOURS);

   private final TradingHours tradingHours;

   private SessionKind(TradingHours tradingHours)
   {  this.tradingHours = tradingHours;  }
   
   public TradingHours getTradingHours()
   {  return tradingHours;  }
   
   public static SessionKind parse(String value)
   {
      if(!StringUtil.isPresent(value))
      {  return null;  }
      for(SessionKind session : values())
      {
         if(session.name().equalsIgnoreCase(value))
         {  return session;  }
      }
      return null;
   }
   
   public static SessionKind fromTradingHours(TradingHours tradingHours)
   {
      if(tradingHours == null)
      {  return null;  }
      for(SessionKind sessionType : values())
      {
         // Identity comparison suffices for enum constants; EXTENDED_HOURS belongs to no kind, so
         // it yields null.
         if(sessionType.tradingHours == tradingHours)
         {  return sessionType;  }
      }
      return null;
   }
}
