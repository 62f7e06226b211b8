/*
 * Gives the quantity to scale an option greek by: vega and theta use the deliverable quantity
 * times the futures notional multiplier for the security, and every other greek uses the
 * deliverable quantity alone.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.SecurityEntry;
import com.tastyworks.optiontheoretical.util.OptionGreek;

import tasty.common.Quantity;

public enum GreekQuantityMultiplierUtil {
    $;

    public static Quantity from(OptionGreek optionGreek, SecurityEntry securityEntry) {
        if (optionGreek.equals(OptionGreek.VEGA) || optionGreek.equals(OptionGreek.THETA)) {
            Quantity notionalMultipler = FuturesContract.lookupNotionalMultiplier(securityEntry.getSecurity());
            return notionalMultipler.multiply(securityEntry.getDeliverableQuantity());
        } else {
            return securityEntry.getDeliverableQuantity();
        }
    }

}
