/*
 * Computes bracket exit prices, a take-profit limit and a stop-loss trigger and limit, from profit
 * and loss percentages, with all prices expressed per deliverable-quantity GCD unit. The three
 * compute overloads derive the opening cost and current value from different sources: open
 * positions matched to stop-loss legs, a filled order status, or an unfilled order entry. Each
 * overload then hands off to computeByPercent, which checks its inputs and branches on whether the
 * opening cost is a debit or a credit. The compute overloads return null when they reject their
 * input, while computeByPercent returns BracketResult.NONE for an empty stop-loss entry, missing
 * percentages or an unusable cost.
 */
package com.cylania.trade;

import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;

import java.util.List;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * The single constant only makes the type an enum; every member is static.
 */
public enum MultiLegBracketService {
    $;

    /**
     * Sums value and cost over the legs, weighting each position by its leg's deliverable quantity
     * divided by the GCD. For example, deliverables of 100 and 200 give a GCD of 100 and ratios of
     * 1 and 2. Per-quantity costs of 1.5 and 0.5 then total 1.5×1 + 0.5×2 = 2.5.
     */
    public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, List<PositionEntry> positionEntries, OrderEntry stopLossEntry) {
        Quantity deliverableQuantityGcd = SecurityEntriesUtil.getDeliverableQuantityGcd(stopLossEntry.getLegs());
        Quantity notionalMultiplier = FuturesContract.lookupNotionalMultiplier(positionEntries);

        final CostBuilder totalCurrentValueByGcd = new CostBuilder();
        final CostBuilder totalCostByGcd = new CostBuilder();
        positionEntries.forEach(entry -> {
            // Matches a position to a leg by security equality, and only the first matching leg
            // counts. Positions with no matching leg add nothing to either total.
            OrderEntryLeg matchingLeg = stopLossEntry.getLegs().stream().filter(leg -> leg.getSecurity().equals(entry.getSecurity())).findFirst().orElse(null);
            if (null == matchingLeg) {
                return;
            }
            Quantity entryRatio = matchingLeg.getDeliverableQuantity().divide(deliverableQuantityGcd);
            totalCurrentValueByGcd.adjust(entry.getCurrentValuePerQuantity().multiply(entryRatio));
            totalCostByGcd.adjust(entry.getCostPerQuantity().multiply(entryRatio));
        });

        return computeByPercent(cappedProfit, minLoss, totalCurrentValueByGcd.toCost(), totalCostByGcd.toCost(), deliverableQuantityGcd, priceStepConfig, stopLossEntry, notionalMultiplier);
    }

    /**
     * Returns null for orders that are part of a complex order, editable, or closing. It also
     * returns null when there is no held position, the position type differs, or the position is
     * smaller than the leg's quantity.
     */
    public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, OrderStatus orderStatus, Quantity notionalMultiplier, OrderEntry stopLossEntry) {
        if (orderStatus.isPartOfComplexOrder() || orderStatus.isEditable()) {
            return null;
        }
        ActionSecurityEntry leg = orderStatus.getFirstLeg();
        if (leg.isClose()) {
            return null;
        }
        PositionEntry positionEntry = orderStatus.getAccount().getPosition().findPositionEntry(leg.getSecurity());
        if (null == positionEntry) {
            return null;
        }
        if (positionEntry.getPositionType() != leg.getPositionType()) {
            return null;
        }
        if (positionEntry.getQuantity().isLessThan(leg.getQuantity())) {
            return null;
        }

        // Always use opening cost if currently open
        return computeByPercent(cappedProfit, minLoss, positionEntry.getCurrentValuePerQuantity(), orderStatus.getAverageFillCost(), orderStatus.getDeliverableQuantityGcd(), priceStepConfig, stopLossEntry, notionalMultiplier);
    }

    public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, OrderEntry orderEntry, Quantity notionalMultiplier, OrderEntry stopLossEntry) {
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return null;
        }

        // Passing a null current value means the limits are not clamped against market value.
        return computeByPercent(cappedProfit, minLoss, null /* not fully filled */, getOpeningCost(orderEntry), orderEntry.getDeliverableQuantityGcd(), priceStepConfig, stopLossEntry, notionalMultiplier);
    }

    public static BracketResult computeByPercent(Percent profitPercent, Percent stopLossPercent, Cost currentValuePerGcd, Cost openCostPerGcd, Quantity deliverableQuantityGcd, PriceStepConfig priceStepConfig, OrderEntry stopLossEntry, Quantity notionalMultiplier) {
        if (OrderEntryUtil.isEmpty(stopLossEntry)) {
            return BracketResult.NONE;
        }

        // The stop trigger is read here but used only when the entry is a stop-limit.
        return computeByPercent(profitPercent, stopLossPercent, priceStepConfig, currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd, stopLossEntry.getStopTriggerPrice(), OrderEntryUtil.isStopLimit(stopLossEntry), notionalMultiplier);
    }

    public static BracketResult computeByPercent(Percent profitPercent, Percent stopLossPercent, PriceStepConfig priceStepConfig, Cost currentValuePerGcd, Cost openCostPerGcd, Quantity deliverableQuantityGcd, double stopLossTrigger, boolean isStopLimit, Quantity notionalMultiplier) {
        // A null, zero or infinite opening cost yields NONE rather than an exception.
        if (!isValid(openCostPerGcd)) {
            return BracketResult.NONE;
        }
        if (null == stopLossPercent) {
            return BracketResult.NONE;
        }
        if (null == profitPercent) {
            return BracketResult.NONE;
        }

        // A known current value must carry the opposite effect of the opening cost; otherwise no
        // bracket is produced.
        if (null != currentValuePerGcd && currentValuePerGcd.getEffect().getOpposite() != openCostPerGcd.getEffect()) {
            return BracketResult.NONE;
        }

        Cost openOpposite = openCostPerGcd.getOpposite();
        // For a debit, the profit limit scales the opposite of the opening cost by the increase
        // factor. The loss limit scales it by the opposite percent, and an invalid ratio falls
        // back to the unscaled opposite.
        if (openCostPerGcd.isDebit()) {
            Percent profitRatio = profitPercent.toIncreaseFactor();
            Cost openLimit = profitRatio.isValid() ? openOpposite.multiply(profitRatio) : openOpposite;
            Cost profitLimit = null == currentValuePerGcd ? openLimit : CloseAtProfitPercentService.getMaxProfit(openLimit, currentValuePerGcd);

            Percent lossRatio = stopLossPercent.toOpposite();
            double lossRatioLimit = lossRatio.isValid() ? openOpposite.multiply(lossRatio).getValue() : openOpposite.getValue();
            // With a known current value, the loss limit never exceeds it.
            double lossLimit = null == currentValuePerGcd ? lossRatioLimit : Math.min(lossRatioLimit, currentValuePerGcd.getValue());

            // For a stop-limit the entry's trigger is kept; otherwise the trigger equals the loss
            // limit.
            return BracketResult.create(priceStepConfig, profitLimit, isStopLimit ? stopLossTrigger : lossLimit, lossLimit, isStopLimit, currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd, notionalMultiplier, true);
        }

        if (openCostPerGcd.isCredit()) {
            Percent profitRatio = profitPercent.toOpposite();
            // If the ratio is invalid and the percent is 1 or more, the profit target falls to the
            // config's lowest price with the same effect.
            Cost openLimit = profitRatio.isValid() ?
                    openOpposite.multiply(profitRatio) :
                    profitPercent.getDecimal() < 1 ? openOpposite : Cost.create(priceStepConfig.getLowestPrice(), openOpposite.getEffect());
            Cost profitLimit = null == currentValuePerGcd ? openLimit : CloseAtProfitPercentService.getMaxProfit(openLimit, currentValuePerGcd);

            Percent lossRatio = stopLossPercent.toIncreaseFactor();
            double lossRatioLimit = lossRatio.isValid() ? openOpposite.multiply(lossRatio).getValue() : openOpposite.getValue();
            // For a credit, the loss limit never falls below the current value.
            double lossLimit = null == currentValuePerGcd ? lossRatioLimit : Math.max(lossRatioLimit, currentValuePerGcd.getValue());

            return BracketResult.create(priceStepConfig, profitLimit, isStopLimit ? stopLossTrigger : lossLimit, lossLimit, isStopLimit, currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd, notionalMultiplier);
        }

        // Reached only when the cost is neither debit nor credit.
        throw new IllegalStateException("openCostPerGcd invalid: " + openCostPerGcd);
    }

    /**
     * Uses the given prices directly, with no percentage or validity checks.
     */
    public static BracketResult computeByPrice(Cost profitLimitPrice, double stopLossTrigger, double stopLossLimit, boolean isStopLimit, PriceStepConfig priceStepConfig, Cost currentValuePerGcd, Cost openCostPerGcd, Quantity deliverableQuantityGcd, Quantity notionalMultiplier) {
        return BracketResult.create(priceStepConfig, profitLimitPrice, stopLossTrigger, stopLossLimit, isStopLimit, currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd, notionalMultiplier, true);
    }

    public static boolean isValid(Cost cost) {
        return null != cost && !cost.isZero() && !cost.isInfinite();
    }

    public static Cost getOpeningCost(OrderEntry orderEntry) {
        // A STOP_MARKET order opens at its trigger price; every other type opens at its limit
        // price.
        double openingPrice = orderEntry.getOrderType() == OrderType.STOP_MARKET ? orderEntry.getStopTriggerPrice() : orderEntry.getLimitPrice();
        return Cost.create(openingPrice, orderEntry.getCostEffect());
    }
}
