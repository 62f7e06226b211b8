/*
 * Holds a session kind with its option eligibility list. The constructor keeps a read-only view of
 * the given list, or an empty list for null, so getOptionEligibility never returns null.
 */
package com.cylania.trade.model;

import java.util.Collections;
import java.util.List;

public class TradingSession
{
   private final SessionKind kind;
   private final List<OptionEligibility> optionEligibility;

   public TradingSession(SessionKind kind, List<OptionEligibility> optionEligibility)
   {
      this.kind = kind;
      this.optionEligibility = null == optionEligibility ? Collections.<OptionEligibility>emptyList() :
         Collections.unmodifiableList(optionEligibility);
   }

   public SessionKind getKind()
   {  return kind;  }

   public List<OptionEligibility> getOptionEligibility()
   {  return optionEligibility;  }
}
