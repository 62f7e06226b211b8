/*
 * Measures the extrinsic value of options, either for a whole order entry or for one leg at a
 * given spot and leg price. The order-level path combines the legs' closing intrinsic value with
 * the order's total limit cost through GainCalculator. The per-leg helpers subtract intrinsic
 * value from the leg's market value and turn the result into a debit or credit.
 */
package com.cylania.pricing;

import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.SecurityEntriesUtil;

import dagger.Reusable;

import java.util.List;

import javax.inject.Inject;

import tasty.common.Quantity;

@Reusable
public class ExtrinsicValueService {
    @Inject
    public ExtrinsicValueService() {
    }

    /**
     * Returns null when the order has no option legs, when the underlying has no mid or last price
     * (NaN), or when the order's total cost is null. Otherwise it passes every leg, stock
     * included, to GainCalculator at the underlying's mid-or-last price.
     */
    public Cost calcExtrinsicValueForOrderEntry(OrderEntry orderEntry, Quote underlyingQuote, FuturesContractHelper.Wrapped futuresHelper) {
        List<OrderEntryLeg> optionEntries = SecurityEntriesUtil.getOptionEntries(orderEntry.getLegs());
        if (optionEntries.isEmpty()) {
            return null;
        }
        Cost totalLimitCost = OrderEntryUtil.getTotalCost(orderEntry, futuresHelper);

        if(!Double.isNaN(underlyingQuote.getMidOrLast()) && null != totalLimitCost) {
            Quantity notionalMultiplier = FuturesContractHelper.Base.getNotionalMultiplier(futuresHelper, orderEntry);
            return GainCalculator.calculate(orderEntry.getLegs(), totalLimitCost, underlyingQuote.getMidOrLast(), notionalMultiplier);
        }
        return null;
    }

    /**
     * Stock legs carry no extrinsic value. For an option leg, the per-unit value is multiplied by
     * the deliverable quantity; long legs give a debit and others a credit.
     */
    public static Cost extrinsicCostAtPrice(SecurityEntry securityEntry, double spotPrice, double legPrice, Quantity notionalMultiplier) {
        if (securityEntry.isStock()) {
            return Cost.ZERO;
        }
        double extrinsicValue = extrinsicValueAtPrice(securityEntry.getSecurity(), spotPrice, legPrice, notionalMultiplier);
        Quantity quantity = securityEntry.getDeliverableQuantity();
        if (securityEntry.isLong()) {
            return Cost.debit(quantity.toDouble() * extrinsicValue);
        }
        return Cost.credit(quantity.toDouble() * extrinsicValue);
    }

    /**
     * Market value is the multiplier times the leg price, and the result is that minus intrinsic
     * value, floored at 0. With multiplier 100 and leg price 2.50, market value is 250; an
     * intrinsic value of 200 leaves 50, while an intrinsic value of 300 gives 0.
     */
    public static double extrinsicValueAtPrice(Security security, double spotPrice, double legPrice, Quantity notionalMultiplier) {
        double intrinsicValue = IntrinsicValueCalculator.intrinsicValueAtPrice(security, spotPrice, notionalMultiplier);
        double marketValue = notionalMultiplier.toDouble() * legPrice;
        if (marketValue < intrinsicValue) {
            return 0;
        }
        return (marketValue) - intrinsicValue;
    }
}
