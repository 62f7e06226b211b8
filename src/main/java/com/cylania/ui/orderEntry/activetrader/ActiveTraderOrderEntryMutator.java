/*
 * Steps the quantity, stop trigger price and limit price of the order held by an
 * ActiveTraderUnderlyingEntryManager, and works out offset and stop limit prices from a natural
 * price. Instance methods read the current leg or order entry and the step settings from the
 * manager on every call, then hand the arithmetic to static helpers. Those helpers return the
 * input unchanged when the step, config or multiplier can't be used. Non-crypto quantities snap to
 * multiples of the quantity step, while crypto legs go through FractionalQuantityUtil. Prices move
 * by whole price steps through PriceStepConfig, with a multiplier giving the number of steps.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Quote;
import com.cylania.trade.util.PriceUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.util.FractionalQuantityUtil;

import java.math.BigDecimal;

import tasty.common.Quantity;

public class ActiveTraderOrderEntryMutator {
    private final ActiveTraderUnderlyingEntryManager manager;

    public ActiveTraderOrderEntryMutator(ActiveTraderUnderlyingEntryManager manager) {
        this.manager = manager;
    }

    /**
     * Reads the leg and step from the manager on each press, so changes to either take effect at
     * once; without a leg there is nothing to change and the call does nothing.
     */
    public void incrementQuantity() {
        OrderEntryLeg orderEntryLeg = manager.getOrderEntryLeg();
        if (null == orderEntryLeg) return;

        int quantityStep = manager.getQuantityStep();
        // Crypto legs pass their security to FractionalQuantityUtil to do the stepping; every
        // other asset type uses the whole-step snapping in nextIncrementQuantity.
        Quantity nextQuantity = orderEntryLeg.getAssetType().isCrypto()
                ? FractionalQuantityUtil.increment(orderEntryLeg.getSecurity(), orderEntryLeg.getQuantity(), quantityStep)
                : nextIncrementQuantity(orderEntryLeg.getQuantity(), quantityStep);
        orderEntryLeg.setQuantity(nextQuantity);
    }

    /**
     * Adds one step and then rounds down to a multiple of the step, so a quantity off the grid
     * lands on the next grid value above it. Example: current 7, step 5 gives 12, remainder 2,
     * result 10; current 10 gives 15, remainder 0, result 15. A step below 1 returns the current
     * quantity, which also keeps the remainder from being taken by zero.
     */
    public static Quantity nextIncrementQuantity(Quantity currentQuantity, int quantityStep) {
        if (quantityStep < 1) {
            return currentQuantity;
        }

        Quantity nextQuantity = currentQuantity.add(quantityStep);
        Quantity remainder = Quantity.from(nextQuantity.getValue().remainder(BigDecimal.valueOf(quantityStep)));

        if (!remainder.isZero()) {
            nextQuantity = nextQuantity.subtract(remainder);
        }
        return nextQuantity;
    }

    public void decrementQuantity() {
        OrderEntryLeg orderEntryLeg = manager.getOrderEntryLeg();
        if (null == orderEntryLeg) return;

        int quantityStep = manager.getQuantityStep();
        Quantity nextQuantity = orderEntryLeg.getAssetType().isCrypto()
                ? FractionalQuantityUtil.decrement(orderEntryLeg.getSecurity(), orderEntryLeg.getQuantity(), quantityStep)
                : nextDecrementQuantity(orderEntryLeg.getQuantity(), quantityStep);
        orderEntryLeg.setQuantity(nextQuantity);
    }

    /**
     * Subtracts one step and then rounds up to a multiple of the step, never going below one step.
     * Example: current 12, step 5 gives 7, remainder 2, plus 3, result 10. Current 7 gives 2,
     * which is under the step, so the result is 5. Current 3 is already under the step and is
     * returned unchanged, as it is whenever the step is below 1.
     */
    public static Quantity nextDecrementQuantity(Quantity currentQuantity, int quantityStep) {
        if (quantityStep < 1) {
            return currentQuantity;
        }
        if (currentQuantity.isLessThan(quantityStep)) {
            return currentQuantity;
        }

        Quantity nextQuantity = currentQuantity.subtract(quantityStep);
        Quantity quantityStepRef = Quantity.from(quantityStep);

        // A result under one step becomes exactly one step, so decrementing from at least one step
        // never yields less than one step.
        if (nextQuantity.isLessThan(quantityStep)) {
            return quantityStepRef;
        }
        Quantity remainder = Quantity.from(nextQuantity.getValue().remainder(BigDecimal.valueOf(quantityStep)));

        if (!remainder.isZero()) {
            nextQuantity = nextQuantity.add(quantityStepRef.subtract(remainder));
        }
        return nextQuantity;
    }

    /**
     * Moves by a single price step, whatever the manager's multiplier is; the ByMultiplier
     * variants below use the multiplier instead.
     */
    public void incrementStopTriggerPriceByTickSize() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        double nextPrice = nextIncrementPrice(orderEntry.getStopTriggerPrice(), priceStepConfig, 1);
        orderEntry.setStopTriggerPrice(nextPrice);
    }

    public void incrementLimitPriceByTickSize() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        double nextPrice = nextIncrementPrice(orderEntry.getLimitPrice(), priceStepConfig, 1);
        orderEntry.setLimitPrice(nextPrice);
    }

    /**
     * A multiplier below 1 from the manager leaves the price unchanged, because nextIncrementPrice
     * returns early.
     */
    public void incrementStopTriggerPriceByMultiplier() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        int priceStepMultiplier = manager.getPriceStepMultiplier();
        double nextPrice = nextIncrementPrice(orderEntry.getStopTriggerPrice(), priceStepConfig, priceStepMultiplier);
        orderEntry.setStopTriggerPrice(nextPrice);
    }

    public void incrementLimitPriceByMultiplier() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        int priceStepMultiplier = manager.getPriceStepMultiplier();
        double nextPrice = nextIncrementPrice(orderEntry.getLimitPrice(), priceStepConfig, priceStepMultiplier);
        orderEntry.setLimitPrice(nextPrice);
    }

    /**
     * Returns the current price when there is no step config or the multiplier is below 1;
     * otherwise PriceStepConfig.increment moves it, with the multiplier as the step count.
     */
    public static double nextIncrementPrice(double currentPrice, PriceStepConfig priceStepConfig, int priceStepMultiplier) {
        if (null == priceStepConfig || priceStepMultiplier < 1) return currentPrice;
        double nextPrice = priceStepConfig.increment(currentPrice, false, priceStepMultiplier);
        return nextPrice;
    }

    public void decrementStopTriggerPriceByTickSize() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        double nextPrice = nextDecrementPrice(orderEntry.getStopTriggerPrice(), priceStepConfig, 1);
        orderEntry.setStopTriggerPrice(nextPrice);
    }

    public void decrementLimitPriceByTickSize() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        double nextPrice = nextDecrementPrice(orderEntry.getLimitPrice(), priceStepConfig, 1);
        orderEntry.setLimitPrice(nextPrice);
    }

    public void decrementStopTriggerPriceByMultiplier() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        int priceStepMultiplier = manager.getPriceStepMultiplier();
        double nextPrice = nextDecrementPrice(orderEntry.getStopTriggerPrice(), priceStepConfig, priceStepMultiplier);
        orderEntry.setStopTriggerPrice(nextPrice);
    }

    public void decrementLimitPriceByMultiplier() {
        OrderEntry orderEntry = manager.getOrderEntry();
        if (null == orderEntry) return;

        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        int priceStepMultiplier = manager.getPriceStepMultiplier();
        double nextPrice = nextDecrementPrice(orderEntry.getLimitPrice(), priceStepConfig, priceStepMultiplier);
        orderEntry.setLimitPrice(nextPrice);
    }

    /**
     * Mirror of nextIncrementPrice that uses PriceStepConfig.decrement, with the same early return
     * for a null config or a multiplier below 1.
     */
    public static double nextDecrementPrice(double currentPrice, PriceStepConfig priceStepConfig, int priceStepMultiplier) {
        if (null == priceStepConfig || priceStepMultiplier < 1) return currentPrice;
        double nextPrice = priceStepConfig.decrement(currentPrice, false, priceStepMultiplier);
        return nextPrice;
    }

    /**
     * Moves a natural price by the offset: debit actions go down and all others go up. A
     * multiplier below 1 leaves the price at the natural price.
     */
    public static double getOffsetPrice(Action action, double price, PriceStepConfig priceStepConfig, int priceOffsetMultiplier) {
        if (action.isDebit()) {
            return nextDecrementPrice(price, priceStepConfig, priceOffsetMultiplier);
        }
        else {
            return nextIncrementPrice(price, priceStepConfig, priceOffsetMultiplier);
        }
    }

    /**
     * The trigger is the natural price for the action from the quote; the caller in
     * ActiveTraderPricingState checks it for NaN before using it.
     */
    public static double getStopTriggerPrice(Action action, Quote quote) {
        return PriceUtil.getNaturalPrice(action, quote);
    }

    /**
     * Goes the opposite way from getOffsetPrice: a debit puts the limit above the trigger and a
     * credit puts it below. The multiplier is raised to at least 1, so with a step config present
     * the limit differs from the trigger by at least one step.
     */
    public static double getStopOffsetPrice(Action action, double stopTriggerPrice, PriceStepConfig priceStepConfig, int priceOffsetMultiplier) {
        if (priceOffsetMultiplier < 1) {
            priceOffsetMultiplier = 1;
        }
        if (action.isDebit()) {
            return nextIncrementPrice(stopTriggerPrice, priceStepConfig, priceOffsetMultiplier);
        }
        else {
            return nextDecrementPrice(stopTriggerPrice, priceStepConfig, priceOffsetMultiplier);
        }
    }

    /**
     * Snaps a price onto the config's step grid in the direction given; unlike the static helpers
     * it needs the manager to have a non-null PriceStepConfig.
     */
    public double normalizePrice(double price, boolean roundUp) {
        PriceStepConfig priceStepConfig = manager.getPriceStepConfig();
        return priceStepConfig.normalizeStep(price, priceStepConfig.getStep(), priceStepConfig.getStep(), roundUp);
    }
}
