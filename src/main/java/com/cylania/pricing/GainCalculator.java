/*
 * Computes a position's gain at a given spot price as the closing intrinsic value of its entries,
 * combined with an initial cost in one CostBuilder. The collection overload and the single-entry
 * overloads differ only in which entries are summed. The builder-taking overload adds into the
 * caller's builder and returns it, so several entries can be accumulated before toCost is called.
 */
package com.cylania.pricing;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.SecurityEntry;

import java.util.Collection;

import tasty.common.Quantity;

public class GainCalculator {
    public static Cost calculate(
            Collection<? extends SecurityEntry> securityEntries,
            Cost initialCost,
            double spotPrice,
            Quantity notionalMultiplier
    ) {

        CostBuilder sum = new CostBuilder();
        // Intrinsic value is added first and the initial cost after, so both land in the same
        // running total.
        IntrinsicValueCalculator.closingIntrinsicValueAtPrice(sum, securityEntries, spotPrice, notionalMultiplier);
        sum.adjust(initialCost);
        return sum.toCost();
    }

    public static Cost calculate(
            SecurityEntry securityEntry,
            Cost initialCost,
            double spotPrice,
            Quantity notionalMultiplier
    ) {
        return calculate(new CostBuilder(), securityEntry, initialCost, spotPrice, notionalMultiplier).toCost();
    }

    /**
     * The chained adjust relies on closingIntrinsicValueAtPrice returning the builder it was
     * given.
     */
    public static CostBuilder calculate(
            CostBuilder sum,
            SecurityEntry securityEntry,
            Cost initialCost,
            double spotPrice,
            Quantity notionalMultiplier
    ) {
        return IntrinsicValueCalculator.closingIntrinsicValueAtPrice(sum, securityEntry, spotPrice, notionalMultiplier)
                .adjust(initialCost);
    }
}
