/*
 * Values positions and turns position types into cost effects, signs and directions, plus a
 * margin-usage percentage. The calcCurrentValue overloads resolve a mark and a notional
 * multiplier, then end in the four-argument version. The mark is the last price for stock-like
 * entries and the mid price otherwise. Futures get zero there and are valued instead by
 * calcCurrentValueFutures from position statistics. The margin overloads all reach the private
 * ratio of required margin to net liquidating value.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.NumericDirection;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.position.PositionStatistics;

import java.util.ArrayList;
import java.util.List;

import jsinterop.annotations.JsMethod;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public enum PositionUtil {
    $;

    /**
     * A long position maps to debit, a short to credit and no position to no cost; any other type
     * throws.
     */
    public static CostEffect getCostEffect(PositionType positionType) {
        switch (positionType) {
            case LONG:
                return CostEffect.DEBIT;
            case SHORT:
                return CostEffect.CREDIT;
            case NO_POSITION:
                return CostEffect.NO_COST;
            default:
                throw new IllegalStateException("Don't know how to handle positionType: " + positionType);
        }
    }

    public static double determineMark(SecurityEntry positionEntry, Quote quote) {
        // last price for stock-like entries, mid price otherwise
        return positionEntry.isStockLike() ? quote.getLast() : quote.getMidPrice();
    }

    /**
     * The per-unit current value is adjusted by the per-unit daily cost, then scaled by quantity
     * and notional multiplier.
     */
    public static Cost calcCurrentValueFutures(PositionStatistics position, Quantity quantity) {
        Cost currentValuePerQtyWithCost = position.getCurrentValuePerQuantity().adjust(position.getDailyCostPerQuantity());
        return currentValuePerQtyWithCost.multiply(quantity).multiply(position.getNotionalMultiplier());
    }

    public static Cost calcCurrentValue(PositionEntry positionEntry, Quote quote) {
        return calcCurrentValue(positionEntry, determineMark(positionEntry, quote));
    }

    public static Cost calcCurrentValue(SecurityEntry positionEntry, Quote quote, Quantity notionalMultiplier) {
        return calcCurrentValue(positionEntry, determineMark(positionEntry, quote), notionalMultiplier);
    }

    public static Cost calcCurrentValue(PositionEntry positionEntry, double mark) {
        return calcCurrentValue(positionEntry, mark, positionEntry.getNotionalMultiplier());
    }

    /**
     * Futures entries, a NaN mark and a zero deliverable quantity all return Cost.ZERO. Otherwise
     * the value is mark × deliverable quantity × multiplier, for example 2.5×3×100=750. It carries
     * the opposite of the entry's own cost effect.
     */
    public static Cost calcCurrentValue(SecurityEntry positionEntry, double mark, Quantity notionalMultiplier) {
        if (positionEntry.isFutures()) {
            return Cost.ZERO;
        }

        Quantity quantity = positionEntry.getDeliverableQuantity();
        if (Double.isNaN(mark) || quantity.isZero()) {
            return Cost.ZERO;
        }

        double currentValueNum = mark * quantity.multiply(notionalMultiplier).toDouble();
        CostEffect costEffect = positionEntry.getCostEffect().getOpposite();
        // A non-zero value whose derived effect is NO_COST is reported as zero instead of as a
        // cost without effect.
        if (NumberUtil.isNonZeroReal(currentValueNum) && CostEffect.NO_COST == costEffect) {
            return Cost.ZERO;
        }

        return Cost.create(currentValueNum, costEffect);
    }

    public static long getDirectionEffect(SecurityEntry entry) {
        return getDirectionEffect(entry.getPositionType());
    }

    /**
     * Only SHORT gives -1; LONG, NO_POSITION and any other type give +1.
     */
    public static long getDirectionEffect(PositionType positionType) {
        switch (positionType) {
            case SHORT:
                return -1;
            default:
                return +1;
        }
    }

    /**
     * Types other than LONG and SHORT give null rather than a direction.
     */
    public static NumericDirection getNumericDirection(PositionType positionType) {
        switch (positionType) {
            case LONG:
                return NumericDirection.UP;
            case SHORT:
                return NumericDirection.DOWN;
            default:
                return null;
        }
    }

    /**
     * Exposed to JavaScript through JsInterop. An entry is valid only when it is non-null, has a
     * present quantity and is either LONG or SHORT.
     */
    @JsMethod
    public static boolean isValid(SecurityEntry positionEntry) {
        return null != positionEntry && Quantity.isPresent(positionEntry.getQuantity())
                && (PositionType.LONG == positionEntry.getPositionType() || PositionType.SHORT == positionEntry.getPositionType());
    }

    /**
     * Returns a new list in the original order that leaves out entries whose asset type has a
     * futures underlying; the input list is not changed.
     */
    public static  <T extends PositionEntry> List<T> filterFutures(List<T> entries) {
        List<T> result = new ArrayList<>(entries.size());
        for (T entry : entries) {
            if (entry.getAssetType().isUnderlyingFutures()) {
                continue;
            }
            result.add(entry);
        }
        return result;
    }


    public static Percent calcMarginUsagePercent(UnderlyingPositionEntries positionEntries) {
        return calcMarginUsagePercent(positionEntries.getAccount(), positionEntries.getMarginRequirement());
    }

    public static Percent calcMarginUsagePercent(Account account) {
        return calcMarginUsagePercent(account.getCurrentValue(), account.getBuyingPowerUsage());
    }

    /**
     * A null requirement returns null instead of a percentage.
     */
    public static Percent calcMarginUsagePercent(Account account, Cost required) {
        if (null == required) {
            return null;
        }
        return calcMarginUsagePercent(account.getCurrentValue(), required);
    }

    /**
     * A zero net liquidating value returns Percent.NaN to avoid dividing by zero. Otherwise
     * required is divided by net liquidating value as a decimal, for example 2500/10000 gives
     * 0.25.
     */
    private static Percent calcMarginUsagePercent(Cost netLiq, Cost required) {
        if (netLiq.isZero()) {
            return Percent.NaN;
        }

        return Percent.fromDecimal(required.getValue() / netLiq.getValue());
    }
}
