package com.cylania.profitability;

import com.cylania.profitability.calculation.ProfitabilityContext;
import com.cylania.trade.model.Cost;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.Objects;

import tasty.common.Quantity;

/**
 * Represents the result of the closing cost effect of a position.
 */
public final class ProfitabilityClosingResult {
    /**
     * The closing orders' cost when closing the trade. IE the amount credited/debited from the place the closing orders
     * are executed.
     */
    private final Cost closingLegsCost;
    /**
     * Represents the cost of the legs position before updating with the closing orders. This is the position adjusted
     * for the correct quantity.
     */
    private final Cost originalPositionCost;
    /**
     * If <code>positive</code>, represents the gain (amount realized profit), if <code>negative</code>, represents the
     * loss (amount realized loss).
     */
    private final Cost realizedGainLoss;

    /**
     * Create the result
     */
    public static ProfitabilityClosingResult from(ProfitabilityContext context) {
        // When every closing leg has the same quantity, the existing position's opening cost is
        // taken for only that quantity, so a partial close is measured against its share.
        // Otherwise the whole position's opening cost is used.
        if (SecurityEntriesUtil.allSameQuantity(context.getClosingEntries())) {
            return forClosingPartialAllSameQuantity(context);
        }
        return forClosingUnbalanced(context);
    }

    /*package*/
    static ProfitabilityClosingResult forClosingUnbalanced(ProfitabilityContext context) {
        Cost originalPositionCost = context.getExistingPositionOpeningTotalCost();
        Cost closingLegsCost = context.getClosingTotalOrderCost();
        // The realized gain or loss is the position's opening cost adjusted by what the closing
        // legs credit or debit.
        Cost realizedGainLoss = originalPositionCost.adjust(closingLegsCost);
        return new ProfitabilityClosingResult(closingLegsCost, originalPositionCost, realizedGainLoss);
    }

    /**
     * This closes a subset of the total quantity of the open position. It is used when all closing legs have the same,
     * lone quantity; the existing position's opening cost is taken for that quantity.
     */
    /*package*/
    static ProfitabilityClosingResult forClosingPartialAllSameQuantity(ProfitabilityContext context) {
        // All closing legs share one quantity here, so the first entry's quantity stands for all
        // of them.
        Quantity targetQuantity = context.getClosingEntries().get(0).getQuantity();
        Cost originalPositionCost = context.getExistingPositionOpeningCostPerQuantity(targetQuantity);
        Cost closingLegsCost = context.getClosingTotalOrderCost();
        // This is the same adjustment as the unbalanced case, but made against the scaled opening
        // cost.
        Cost realizedGainLoss = originalPositionCost.adjust(closingLegsCost);
        return new ProfitabilityClosingResult(closingLegsCost, originalPositionCost, realizedGainLoss);
    }

    private ProfitabilityClosingResult(
            Cost closingLegsCost, Cost originalPositionCost, Cost realizedGainLoss
    ) {
        this.closingLegsCost = closingLegsCost;
        this.originalPositionCost = originalPositionCost;
        this.realizedGainLoss = realizedGainLoss;
    }

    public Cost getClosingLegsCost() {
        return closingLegsCost;
    }

    public Cost getOriginalPositionsCost() {
        return originalPositionCost;
    }

    public Cost getRealizedGainLoss() {
        return realizedGainLoss;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfitabilityClosingResult that = (ProfitabilityClosingResult) o;
        // Objects.equals lets any of the three costs be null without throwing.
        return Objects.equals(closingLegsCost, that.closingLegsCost) &&
                Objects.equals(originalPositionCost, that.originalPositionCost) &&
                Objects.equals(realizedGainLoss, that.realizedGainLoss);
    }

    @Override
    public int hashCode() {
        return Objects.hash(closingLegsCost, originalPositionCost, realizedGainLoss);
    }
}
