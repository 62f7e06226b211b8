/*
 * Computes what positions are worth to close at a given underlying price using intrinsic value
 * alone, without any time value. intrinsicValueAtPrice prices one security per unit. The entry
 * overloads scale that price by deliverable quantity and book a short as a debit and a long as a
 * credit. The collection overloads fold every entry into one CostBuilder: either a fresh builder
 * that is turned into a Cost, or a builder the caller passes in and gets back.
 */
package com.cylania.pricing;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;

import java.util.Collection;

import tasty.common.Quantity;

public class IntrinsicValueCalculator {

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private IntrinsicValueCalculator() {}

    public static Cost closingIntrinsicValueAtPrice(final Collection<? extends SecurityEntry> securityEntries, final double spotPrice, final Quantity notionalMultiplier) {
        final CostBuilder intrinsicValue = new CostBuilder();
        for(final SecurityEntry securityEntry : securityEntries) {
            // This path adds each entry's Cost, so a NaN value still reaches adjust. The builder
            // overloads below skip NaN values instead.
            intrinsicValue.adjust(closingIntrinsicValueAtPrice(securityEntry, spotPrice, notionalMultiplier));
        }
        return intrinsicValue.toCost();
    }

    /**
     * Mutates and returns the caller's builder, so several groups of positions can be accumulated
     * into one total.
     */
    public static CostBuilder closingIntrinsicValueAtPrice(final CostBuilder intrinsicValue, final Collection<? extends SecurityEntry> securityEntries, final double spotPrice, final Quantity notionalMultiplier) {
        for(final SecurityEntry securityEntry : securityEntries) {
            closingIntrinsicValueAtPrice(intrinsicValue, securityEntry, spotPrice, notionalMultiplier);
        }
        return intrinsicValue;
    }

    public static Cost closingIntrinsicValueAtPrice(final SecurityEntry securityEntry, final double spotPrice, final Quantity notionalMultiplier) {
        // Entries without a position type have no side to close and count as zero.
        if(null == securityEntry.getPositionType()) {
            return Cost.ZERO;
        }
        final Quantity quantity = securityEntry.getDeliverableQuantity();
        final double value = quantity.toDouble() * intrinsicValueAtPrice(securityEntry.getSecurity(), spotPrice, notionalMultiplier);
        // Closing a short means buying back, hence a debit; closing a long means selling, hence a
        // credit.
        if(securityEntry.isShort()) {
            return Cost.debit(value);
        } else {
            return Cost.credit(value);
        }
    }

    public static CostBuilder closingIntrinsicValueAtPrice(final CostBuilder sum, final SecurityEntry securityEntry, final double spotPrice, final Quantity notionalMultiplier) {
        if(null == securityEntry.getPositionType()) {
            return sum;
        }
        final Quantity quantity = securityEntry.getDeliverableQuantity();
        final double value = quantity.toDouble() * intrinsicValueAtPrice(securityEntry.getSecurity(), spotPrice, notionalMultiplier);
        // NaN values are left out of the sum, so one unpriceable entry cannot turn the whole total
        // into NaN.
        if(Double.isNaN(value)) {
            return sum;
        }
        if(securityEntry.isShort()) {
            sum.adjust(value, CostEffect.DEBIT);
        } else {
            sum.adjust(value, CostEffect.CREDIT);
        }
        return sum;
    }

    public static double intrinsicValueAtPrice(final Security security, final double spotPrice, final Quantity notionalMultiplier) {
        if(Double.isNaN(spotPrice)) {
            throw new IllegalArgumentException("Spot price is NaN");
        }
        final double valueMultiplier = notionalMultiplier.toDouble();
        // Underlying-like securities are worth the spot price per unit times the notional
        // multiplier.
        if(security.getAssetType().isUnderlyingLike()) {
            return spotPrice * valueMultiplier;
        }
        final boolean isCmeEventContract = FuturesContract.isCmeEventContract(security);
        // The strict comparisons mean an option with spot equal to strike is worth 0. Example: a
        // call with strike 100 at spot 105 and multiplier 1 gives 5.
        if(security.getCallOrPut().isCall() && spotPrice > security.getStrikePrice()) {
            if(isCmeEventContract) {
                // An in-the-money CME event contract returns a fixed 20 per unit times the
                // multiplier, however far in the money it is.
                return 20 * valueMultiplier;
            }
            return (spotPrice - security.getStrikePrice()) * valueMultiplier;
        } else if(security.getCallOrPut().isPut() && spotPrice < security.getStrikePrice()) {
            if(isCmeEventContract) {
                return 20 * valueMultiplier;
            }
            return (security.getStrikePrice() - spotPrice) * valueMultiplier;
        } else {
            // Out-of-the-money and at-the-money options, and securities that are neither call nor
            // put, are worth 0.
            return 0;
        }
    }
}
