/*
 * Maps order costs onto a horizontal bar whose two ends are the natural and opposite costs, with
 * the mid cost at the center. fromPricing picks a target effect opposite to the natural cost's
 * effect, and toValue turns every cost into a signed number, negative for target-effect costs. The
 * constructor orders the two ends and caches their signed values. toOffset converts a cost into a
 * position on the bar, and toCost inverts that, normalizing to the pricing's price step.
 */
package com.cylania.ui.orderEntry.manager;

import androidx.annotation.NonNull;

import com.cylania.orderEntry.model.OrderEntryPricing;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostComparators;
import com.cylania.trade.model.CostEffect;

import java.util.Comparator;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.NumberUtil;

public class MidNatBarHelper {
    /**
     * Fallback returned by fromPricing when pricing, or its natural or mid cost, is missing.
     */
    public static final MidNatBarHelper INCALCULABLE = new MidNatBarHelper(CostEffect.DEBIT, CostComparators.DEBIT_BEFORE_CREDIT, OrderEntryPricing.INCALCULABLE);
    public final CostEffect targetEffect;
    public final Comparator<Cost> costComparator;
    @JsProperty public final OrderEntryPricing pricing;
    @JsProperty public final Cost left;
    @JsProperty public final Cost right;
    @Deprecated public final boolean natLeft;

    /**
     * Signed values from toValue, computed once in the constructor and read by the offset and
     * comparison methods.
     */
    @Deprecated public final double midValue, leftValue, rightValue;

    @NonNull public static MidNatBarHelper fromPricing(OrderEntryPricing pricing){
        if(null == pricing){
            return INCALCULABLE;
        }

        Cost naturalCost = pricing.getNaturalCost();
        if(null == naturalCost || null == pricing.getMidCost()){
            return INCALCULABLE;
        }

        // Target is the effect opposite the natural cost: a credit natural makes debits the
        // negative side, and a debit natural makes credits negative.
        if(naturalCost.isCredit()){
            return new MidNatBarHelper(CostEffect.DEBIT, CostComparators.DEBIT_BEFORE_CREDIT, pricing);
        }else{
            return new MidNatBarHelper(CostEffect.CREDIT, CostComparators.CREDIT_BEFORE_DEBIT, pricing);
        }
    }

    private MidNatBarHelper(CostEffect targetEffect, Comparator<Cost> costComparator, OrderEntryPricing pricing){
        this.targetEffect = targetEffect;
        this.costComparator = costComparator;
        this.pricing = pricing;

        Cost midCost = pricing.getMidCost();
        Cost natCost = pricing.getNaturalCost();
        Cost oppCost = pricing.getOppositeCost();

        // Whichever of natural and opposite sorts first under the comparator becomes the left end;
        // natLeft records the natural cost's side for isTowardsNatural.
        if(isLessThan(natCost, oppCost)){
            this.left = natCost;
            this.right = oppCost;
            this.natLeft = true;
        }else{
            this.left = oppCost;
            this.right = natCost;
            this.natLeft = false;
        }

        this.midValue = toValue(midCost);
        this.leftValue = toValue(this.left);
        this.rightValue = toValue(this.right);
    }

    @JsMethod public boolean isPastLeft(Cost cost){
        if(null == cost){
            return false;
        }

        double value = toValue(cost);
        return value < this.leftValue;
    }

    @JsMethod public boolean isPastRight(Cost cost){
        if(null == cost){
            return false;
        }

        double value = toValue(cost);
        return value > this.rightValue;
    }

    /**
     * The natural side lies below the mid when natLeft holds and above it otherwise; a cost
     * exactly at the mid counts as neither.
     */
    @JsMethod public boolean isTowardsNatural(Cost cost){
        if(null == cost){
            return false;
        }

        double value = toValue(cost);
        if(this.natLeft){
            return value < this.midValue;
        }

        return value > this.midValue;
    }

    /**
     * Linear position of value within minValue to maxValue, scaled to horAdj and clamped to 0 to
     * horAdj: value 0 between -2 and 1 with horAdj 100 gives pct 0.667 and 66.7.
     */
    private static double toOffset(double value, double minValue, double maxValue, double horAdj){
        double range = maxValue - minValue;
        double pctVal = value - minValue;
        double pct = pctVal / range;

        if(pct < 0 || NumberUtil.isZero(pct)){
            return 0.0;
        }else if(pct > 1){
            return horAdj;
        }else{
            return horAdj * pct;
        }
    }

    /**
     * Left half maps leftValue to mid onto 0 to half the width, right half maps mid to rightValue
     * onto the other half. With values -2, 1, 3 and width 200, value 2 lands at 100 + 50 = 150 and
     * value 5 clamps to 200.
     */
    @JsMethod public double toOffset(Cost cost, double viewWidth){
        final double halfViewWidth = viewWidth / 2.0;
        if(null == cost){
            return halfViewWidth;
        }

        double value = toValue(cost);
        if(NumberUtil.isEqual(value, this.midValue)){
            return halfViewWidth;
        }

        if(value < this.midValue){
            return toOffset(value, this.leftValue, this.midValue, halfViewWidth);
        }else{
            return halfViewWidth + toOffset(value, this.midValue, this.rightValue, halfViewWidth);
        }
    }

    private static double toRawCost(double offset, double minCost, double maxCost, double horAdj){
        double valRange = maxCost - minCost;
        double pct = offset / horAdj;
        double recCost = (pct * valRange) + minCost;
        return recCost;
    }

    public boolean isTheoreticalMid(){
        return this.pricing.isTheoreticalMid();
    }

    /**
     * Offsets at or beyond the ends return the end costs and the exact center returns the mid
     * cost. Otherwise, with values -2, 1, 3 and horAdj 200, offset 50 gives -2 + 0.5 * 3 = -0.5;
     * being negative, it becomes a target-effect cost of 0.5 normalized to the price step.
     */
    @JsMethod public Cost toCost(double offset, double horAdj){
        if(offset < 0 || NumberUtil.isZero(offset)){
            return this.left;
        }else if(offset > horAdj || NumberUtil.isEqual(offset, horAdj)){
            return this.right;
        }

        final double halfHorAdj = horAdj / 2.0;
        if(NumberUtil.isEqual(halfHorAdj, offset)){
            return pricing.getMidCost();
        }

        double recommended;
        if(offset < halfHorAdj){
            recommended = toRawCost(offset, this.leftValue, this.midValue, halfHorAdj);
        }else{
            recommended = toRawCost(offset - halfHorAdj, this.midValue, this.rightValue, halfHorAdj);
        }

        // A zero result becomes one price step on the opposite effect rather than a zero cost.
        if(NumberUtil.isZero(recommended)){
            return Cost.create(pricing.getPriceStepConfig().getStep(), this.targetEffect.getOpposite());
        }

        boolean isNegativeToPositive = recommended < 0;
        double cost = pricing.getPriceStepConfig().normalizeStep(Math.abs(recommended), isNegativeToPositive);
        if(isNegativeToPositive){
            return Cost.create(cost, this.targetEffect);
        }else {
            return Cost.create(cost, this.targetEffect.getOpposite());
        }
    }

    public boolean isLessThan(Cost left, Cost right){
        return costComparator.compare(left, right) < 0;
    }

    public boolean isLessThanOrEqual(Cost left, Cost right){
        return costComparator.compare(left, right) <= 0;
    }

    public boolean isGreaterThan(Cost left, Cost right){
        return costComparator.compare(left, right) > 0;
    }

    public boolean isGreaterThanOrEqual(Cost left, Cost right){
        return costComparator.compare(left, right) >= 0;
    }

    /**
     * With target DEBIT, a debit of 1.20 becomes -1.20 and a credit of 1.20 stays 1.20.
     */
    public double toValue(Cost cost){
        return (cost.getEffect() == this.targetEffect) ? -cost.getValue() : cost.getValue();
    }

    public double getMidValue(){
        return midValue;
    }

    public double getLeftValue(){
        return leftValue;
    }

    public double getRightValue(){
        return rightValue;
    }

    @JsProperty
    public boolean isNatLeft() {
        return natLeft;
    }
}
