/*
 * Clamps a bracket order's profit and stop-loss prices for a position so they sit on the right
 * side of its opening cost and current value, steps them onto the price grid, and reports the
 * resulting offsets and percents against the opening value. Each create overload first validates
 * the per-GCD opening cost. It then picks a close price, clamps the profit limit, and derives the
 * stop limit from either that close price (when no current value is given) or the clamped profit
 * limit. The stop trigger is then kept on the allowed side of the stop limit by
 * normalizeStopTrigger, and everything is packed into an immutable BracketResult. NONE is returned
 * when the opening cost fails validation.
 */
package com.cylania.trade;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.util.pricestep.PriceStepConfig;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public class BracketResult {
    /**
     * Zero costs with NaN prices and percents, so any arithmetic a caller does on its prices or
     * percents yields NaN.
     */
    public final static BracketResult NONE = new BracketResult(
            Cost.ZERO,
            Double.NaN,
            Double.NaN,
            Percent.NaN, Percent.NaN, Cost.ZERO, Cost.ZERO
    );

    /**
     * Profit leg price, already stepped on the grid; for a debit opening it is never a debit, and
     * for a credit opening it is never a credit.
     */
    public final Cost profitLimit;
    /**
     * Equals stopLossLimit unless the order is stop-limit, in which case it is the caller's
     * trigger pulled back to the limit when it crosses it.
     */
    public final double stopLossTrigger;
    /**
     * Either one grid step past the close price or profit limit when the requested stop leaves no
     * room, or the requested stop snapped to the grid.
     */
    public final double stopLossLimit;
    /**
     * Signed differences divided by the full opening value, e.g. a difference of 100 over an
     * opening value of 200 gives 50%.
     */
    public final Percent profitPercent;
    public final Percent stopLossPercent;
    /**
     * A positive profit difference becomes a credit and a positive stop-loss difference a debit; a
     * negative difference flips the effect and keeps the absolute value.
     */
    public final Cost profitOffset;
    public final Cost stopLossOffset;

    BracketResult(Cost profitLimit, double stopLossTrigger, double stopLossLimit,
                  Percent profitPercent, Percent stopLossPercent, Cost profitOffset, Cost stopLossOffset) {
        this.profitLimit = profitLimit;
        this.stopLossTrigger = stopLossTrigger;
        this.stopLossLimit = stopLossLimit;
        this.profitPercent = profitPercent;
        this.stopLossPercent = stopLossPercent;
        this.profitOffset = profitOffset;
        this.stopLossOffset = stopLossOffset;
    }

    /**
     * Prices step on the grid selected by false in decrement and increment and by the two-argument
     * normalizeStep, and the opening value counts only the GCD quantity with no notional
     * multiplier.
     */
    public static BracketResult create(
            final PriceStepConfig priceStepConfig,
            final Cost inputProfitLimit,
            final double inputStopLossTrigger, final double inputStopLossLimit,
            final boolean isStopLimit,
            final Cost currentValuePerGcd,
            final Cost openCostPerGcd,
            final Quantity deliverableQuantityGcd
    ) {
        if (!SingleLegBracketService.isValid(openCostPerGcd)) {
            return NONE;
        }
        final Cost profitLimit;
        final double stopLossLimit;
        // A stop-limit order builds its stop on the requested limit; a plain stop builds it on the
        // trigger.
        final double stopLossBasePrice = isStopLimit ? inputStopLossLimit : inputStopLossTrigger;

        // A null current value selects the branch that measures the stop from the close price
        // rather than from the clamped profit limit.
        final boolean isOtoco = (null == currentValuePerGcd);
        if (openCostPerGcd.isDebit()) {
            // For a debit opening the close price is the larger of opening cost and current value,
            // e.g. open 2.00 and current 2.50 give 2.50.
            final double closePrice = (null == currentValuePerGcd) ? openCostPerGcd.getValue() : Math.max(openCostPerGcd.getValue(), currentValuePerGcd.getValue());
            // A debit input limit, or a credit below the close price, is replaced by a credit at
            // the close price.
            profitLimit = (inputProfitLimit.isDebit() || inputProfitLimit.getValue() < closePrice) ?
                    Cost.create(closePrice, openCostPerGcd.getEffect().getOpposite()) :
                    inputProfitLimit;
            // Stop Loss must be LESS than price when decreasing
            if (isOtoco) {
                // A requested stop strictly above the close price becomes one step below it; a
                // stop at or below it is only snapped.
                stopLossLimit =
                        (closePrice < stopLossBasePrice) ?
                                priceStepConfig.decrement(closePrice, false) :
                                priceStepConfig.normalizeStep(stopLossBasePrice, false);
            } else {
                // Here the ceiling is the profit limit: a stop at or above it, with equality
                // judged by NumberUtil.isEqual, becomes one step below the profit limit.
                stopLossLimit = (stopLossBasePrice > profitLimit.getValue() || NumberUtil.isEqual(stopLossBasePrice, profitLimit.getValue())) ?
                        priceStepConfig.decrement(profitLimit.getValue(), false) :
                        priceStepConfig.normalizeStep(stopLossBasePrice, false);
            }
        } else {
            // For a credit opening the close price is the smaller of opening cost and current
            // value, and the profit limit must be a debit no greater than it.
            final double closePrice = (null == currentValuePerGcd) ? openCostPerGcd.getValue() : Math.min(openCostPerGcd.getValue(), currentValuePerGcd.getValue());
            profitLimit = (inputProfitLimit.isCredit() || inputProfitLimit.getValue() > closePrice) ?
                    Cost.create(closePrice, openCostPerGcd.getEffect().getOpposite()) :
                    inputProfitLimit;
            // Stop Loss must be GREATER than price when increasing
            if (isOtoco) {
                // With no current value the opening cost equals the close price, and a stop below
                // it is raised to one step above.
                stopLossLimit =
                        (openCostPerGcd.getValue() > stopLossBasePrice) ?
                                priceStepConfig.increment(openCostPerGcd.getValue(), false) :
                                priceStepConfig.normalizeStep(stopLossBasePrice, true);
            } else {
                // A stop at or below the debit profit limit becomes one step above it, so the stop
                // always lies past the profit price on the losing side.
                stopLossLimit = (stopLossBasePrice < profitLimit.getValue() || NumberUtil.isEqual(stopLossBasePrice, profitLimit.getValue())) ?
                        priceStepConfig.increment(profitLimit.getValue(), false) :
                        priceStepConfig.normalizeStep(stopLossBasePrice, true);
            }
        }

        // The profit limit is snapped with rounding chosen by its credit flag; this snapped value,
        // not profitLimit itself, feeds the offsets and the stored result.
        final double normalizedProfitLimit = priceStepConfig.normalizeStep(profitLimit.getValue(), profitLimit.isCredit());

        // the stop trigger is not allowed to cross the stop limit
        final double stopLossTrigger;
        // Only stop-limit orders carry a separate trigger; it is checked against the final stop
        // limit using the closing side's effect.
        if (isStopLimit) {
            final double resultStopLossLimit = stopLossLimit;
            final CostEffect effect = profitLimit.getEffect();
            stopLossTrigger = normalizeStopTrigger(inputStopLossTrigger, resultStopLossLimit, effect);
        } else {
            stopLossTrigger = stopLossLimit;
        }
        // Example: debit open 2.00, GCD 100, current 2.50, credit limit 3.00 and stop 1.50 on the
        // grid keep 3.00 and 1.50. The opening value of 200 then gives profit 300 − 200 = 100
        // (credit, 50%) and stop 200 − 150 = 50 (debit, 25%).
        final double fullOpeningValue = openCostPerGcd.multiply(deliverableQuantityGcd).getValue();
        double profitDiff, stopLossDiff;
        // A debit profit limit only arises from a credit opening, so the subtraction order is
        // swapped to keep a gain positive.
        if (profitLimit.isDebit()) {
            // going from LEAST DEBIT to MORE DEBIT
            profitDiff = fullOpeningValue - normalizedProfitLimit * deliverableQuantityGcd.toDouble();
            stopLossDiff = stopLossLimit * deliverableQuantityGcd.toDouble() - fullOpeningValue;
        } else {
            profitDiff = normalizedProfitLimit * deliverableQuantityGcd.toDouble() - fullOpeningValue;
            stopLossDiff = fullOpeningValue - stopLossLimit * deliverableQuantityGcd.toDouble();
        }

        // The offsets always hold a non-negative value, with the sign carried in the effect
        // instead.
        final Cost profitOffset = (profitDiff < 0) ?
                Cost.create(-profitDiff, CostEffect.DEBIT) :
                Cost.create(profitDiff, CostEffect.CREDIT);
        final Cost stopLossOffset = (stopLossDiff < 0) ?
                Cost.create(-stopLossDiff, CostEffect.CREDIT) :
                Cost.create(stopLossDiff, CostEffect.DEBIT);

        // The signed differences are used, so a bracket on the wrong side yields a negative
        // percent.
        final Percent profitPercent = Percent.fromDecimal(profitDiff / fullOpeningValue);
        final Percent stopLossPercent = Percent.fromDecimal(stopLossDiff / fullOpeningValue);

        return new BracketResult(Cost.create(normalizedProfitLimit, profitLimit.getEffect()), stopLossTrigger, stopLossLimit, profitPercent, stopLossPercent, profitOffset, stopLossOffset);
    }

    /**
     * Multi-leg form of the 8-argument create on the single-leg price grid (isComplex false).
     */
    public static BracketResult create(
            final PriceStepConfig priceStepConfig,
            final Cost inputProfitLimit,
            final double inputStopLossTrigger, final double inputStopLossLimit,
            final boolean isStopLimit,
            final Cost currentValuePerGcd,
            final Cost openCostPerGcd,
            final Quantity deliverableQuantityGcd,
            final Quantity notionalMultiplier
    ) {
        // Delegates with isComplex false.
        return create(priceStepConfig, inputProfitLimit, inputStopLossTrigger, inputStopLossLimit, isStopLimit,
                currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd, notionalMultiplier, false);
    }

    /**
     * Same clamping as the 8-argument create, but prices step and round on the grid chosen by
     * isComplex, and the opening value, offsets and percents count the GCD times the notional
     * multiplier.
     */
    public static BracketResult create(
            final PriceStepConfig priceStepConfig,
            final Cost inputProfitLimit,
            final double inputStopLossTrigger, final double inputStopLossLimit,
            final boolean isStopLimit,
            final Cost currentValuePerGcd,
            final Cost openCostPerGcd,
            final Quantity deliverableQuantityGcd,
            final Quantity notionalMultiplier,
            final boolean isComplex
    ) {
        if (!SingleLegBracketService.isValid(openCostPerGcd)) {
            return NONE;
        }
        final Cost profitLimit;
        final double stopLossLimit;
        final double stopLossBasePrice = isStopLimit ? inputStopLossLimit : inputStopLossTrigger;

        final boolean isOtoco = (null == currentValuePerGcd);
        // isComplex selects the step grid for every decrement, increment and normalizeStep call
        // below, including the final profit-limit snap.
        if (openCostPerGcd.isDebit()) {
            final double closePrice = isOtoco ? openCostPerGcd.getValue() : Math.max(openCostPerGcd.getValue(), currentValuePerGcd.getValue());
            profitLimit = (inputProfitLimit.isDebit() || inputProfitLimit.getValue() < closePrice) ?
                    Cost.create(closePrice, openCostPerGcd.getEffect().getOpposite()) :
                    inputProfitLimit;
            // Stop Loss must be LESS than price when decreasing
            if (isOtoco) {
                stopLossLimit = (closePrice < stopLossBasePrice) ?
                        priceStepConfig.decrement(closePrice, isComplex) :
                        priceStepConfig.normalizeStep(stopLossBasePrice, false, isComplex);
            } else {
                stopLossLimit = (stopLossBasePrice > profitLimit.getValue() || NumberUtil.isEqual(stopLossBasePrice, profitLimit.getValue())) ?
                        priceStepConfig.decrement(profitLimit.getValue(), isComplex) :
                        priceStepConfig.normalizeStep(stopLossBasePrice, false, isComplex);
            }
        } else {
            final double closePrice = isOtoco ? openCostPerGcd.getValue() : Math.min(openCostPerGcd.getValue(), currentValuePerGcd.getValue());
            profitLimit = (inputProfitLimit.isCredit() || inputProfitLimit.getValue() > closePrice) ?
                    Cost.create(closePrice, openCostPerGcd.getEffect().getOpposite()) :
                    inputProfitLimit;
            // Stop Loss must be GREATER than price when increasing
            if (isOtoco) {
                stopLossLimit = (openCostPerGcd.getValue() > stopLossBasePrice) ?
                        priceStepConfig.increment(openCostPerGcd.getValue(), isComplex) :
                        priceStepConfig.normalizeStep(stopLossBasePrice, true, isComplex);
            } else {
                stopLossLimit = (stopLossBasePrice < profitLimit.getValue() || NumberUtil.isEqual(stopLossBasePrice, profitLimit.getValue())) ?
                        priceStepConfig.increment(profitLimit.getValue(), isComplex) :
                        priceStepConfig.normalizeStep(stopLossBasePrice, true, isComplex);
            }
        }

        final double normalizedProfitLimit = priceStepConfig.normalizeStep(profitLimit.getValue(), profitLimit.isCredit(), isComplex);
        final double stopLossTrigger = isStopLimit ?
                normalizeStopTrigger(inputStopLossTrigger, stopLossLimit, profitLimit.getEffect()) :
                stopLossLimit;

        // One GCD block in full notional units, e.g. a GCD of 100 and a multiplier of 50 gives 5000.
        final double fullQuantity = deliverableQuantityGcd.multiply(notionalMultiplier).toDouble();
        // Multiplies the raw per-GCD value by the GCD-times-multiplier quantity, e.g. 1.20 per GCD
        // over 5000 gives an opening value of 6000.
        final double fullOpeningValue = openCostPerGcd.getValue() * fullQuantity;
        double profitDiff, stopLossDiff;
        if (profitLimit.isDebit()) {
            profitDiff = fullOpeningValue - normalizedProfitLimit * fullQuantity;
            // The sign convention matches the 8-argument form, but it is scaled by fullQuantity
            // instead of the GCD alone.
            stopLossDiff = stopLossLimit * fullQuantity - fullOpeningValue;
        } else {
            profitDiff = normalizedProfitLimit * fullQuantity - fullOpeningValue;
            stopLossDiff = fullOpeningValue - stopLossLimit * fullQuantity;
        }

        final Cost profitOffset = (profitDiff < 0) ?
                Cost.create(-profitDiff, CostEffect.DEBIT) :
                Cost.create(profitDiff, CostEffect.CREDIT);
        final Cost stopLossOffset = (stopLossDiff < 0) ?
                Cost.create(-stopLossDiff, CostEffect.CREDIT) :
                Cost.create(stopLossDiff, CostEffect.DEBIT);

        // The multiplier cancels in these ratios, since it scales both the difference and the
        // opening value, so the percents match an unmultiplied calculation.
        final Percent profitPercent = Percent.fromDecimal(profitDiff / fullOpeningValue);
        final Percent stopLossPercent = Percent.fromDecimal(stopLossDiff / fullOpeningValue);

        return new BracketResult(Cost.create(normalizedProfitLimit, profitLimit.getEffect()), stopLossTrigger, stopLossLimit, profitPercent, stopLossPercent, profitOffset, stopLossOffset);
    }

    /**
     * Keeps a trigger from crossing its limit: with a credit effect the trigger may not be below
     * the limit, and with a debit effect not above it. For example, credit limit 1.50 with trigger
     * 1.40 returns 1.50, while trigger 1.60 stays. A zero effect keeps the trigger unchanged.
     */
    public static double normalizeStopTrigger(double stopTrigger, double limitPrice, CostEffect limitEffect) {
        final double stopLossTrigger;
        if (limitEffect.isCredit() && stopTrigger < limitPrice) {
            stopLossTrigger = limitPrice;
        } else if (limitEffect.isDebit() && stopTrigger > limitPrice) {
            stopLossTrigger = limitPrice;
        } else {
            stopLossTrigger = stopTrigger;
        }
        return stopLossTrigger;
    }
}
