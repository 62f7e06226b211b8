/*
 * Computes the theta of a position, or of a set of positions, from option quotes scaled by
 * position direction and deliverable quantity.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;

import java.util.Collection;
import java.util.Map;

public enum ThetaUtil {
    $;

    public static double calc(SecurityEntry securityEntry, Quote quote) {
        if(null == securityEntry) {
            return Double.NaN;
        }
        // If the direction effect is -1, theta -0.05 and quantity 100, the result is -1 × -0.05 ×
        // 100 = 5.0.
        double positionEffect = PositionUtil.getDirectionEffect(securityEntry);
        double quoteTheta;
        if(securityEntry.isStock()) {
            // Stock has no time decay, so it contributes 0.
            quoteTheta = 0d;
        } else {
            if(!(quote instanceof OptionQuote)) {
                // A non-stock entry needs an option quote; a missing or other quote gives NaN.
                return Double.NaN;
            }
            quoteTheta = ((OptionQuote)quote).getTheta();
        }
        return positionEffect * quoteTheta * securityEntry.getDeliverableQuantity().toDouble();
    }

    public static double calc(Collection<? extends SecurityEntry> securityEntries, Map<Security, ? extends Quote> quoteLookup) {
        double sum = 0d;
        for (SecurityEntry securityEntry : securityEntries) {
            // A missing lookup passes null, so that entry is NaN and the whole sum becomes NaN.
            sum += calc(securityEntry, quoteLookup.get(securityEntry.getSecurity()));
        }
        return sum;
    }
}
