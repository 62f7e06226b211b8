/*
 * Picks a price tick size from sorted price thresholds and snaps prices onto that tick grid.
 * stepUpSize and stepDownSize both go through getStepForPrice, which checks the absolute price
 * against the thresholds. increment and decrement move a price by a multiple of the current step.
 * They then round it down onto the grid of the step that applies at the new price. All the
 * normalizeStep overloads end in the four-argument version, which works in scaled integers.
 */
package com.cylania.trade.util.pricestep;

import com.cylania.trade.model.OrderEntry;
import com.tastyworks.optiontheoretical.util.Precision;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiThresholdPriceStepConfig extends SimplePriceStepConfig {
    /**
     * Pairs a price threshold with the step that applies from it upward; ordering uses the
     * threshold only, so equal thresholds compare as equal.
     */
    public static class ThresholdEntry implements Comparable<ThresholdEntry> {
        final double threshold;
        final double step;

        public ThresholdEntry(double threshold, BigDecimal step) {
            this.threshold = threshold;
            this.step = step.doubleValue();
        }

        @Override
        public int compareTo(ThresholdEntry other) {
            return Double.compare(this.threshold, other.threshold);
        }
    }

    private final List<ThresholdEntry> thresholds;
    private final double defaultStep;
    private final double belowFirstThresholdStep;

    public MultiThresholdPriceStepConfig(List<ThresholdEntry> thresholds, BigDecimal defaultStep) {
        this(thresholds, defaultStep, defaultStep);
    }

    public MultiThresholdPriceStepConfig(List<ThresholdEntry> thresholds, BigDecimal defaultStep, BigDecimal belowFirstThresholdStep) {
        super(defaultStep);
        // The list is copied and sorted ascending because the range checks and the first-threshold
        // lookup rely on index order.
        this.thresholds = new ArrayList<>(thresholds);
        Collections.sort(this.thresholds);
        this.defaultStep = defaultStep.doubleValue();
        this.belowFirstThresholdStep = belowFirstThresholdStep.doubleValue();
    }

    /**
     * Checks if the given price is below the first threshold with special handling
     * for threshold boundary conditions.
     */
    private boolean isBelowFirstThreshold(double absPrice, double firstThreshold, boolean isIncrement) {
        // Stepping up treats a price equal to the first threshold as above it, while stepping down
        // treats it as below, so a move down from a boundary uses the finer step under it.
        return isIncrement ? (absPrice < firstThreshold) : (absPrice <= firstThreshold);
    }

    /**
     * Checks if the given price is within the range of two adjacent thresholds.
     */
    private boolean isInRange(double absPrice, int index, boolean isIncrement) {
        double lower = thresholds.get(index).threshold;
        double upper = thresholds.get(index + 1).threshold;
        // The bounds are half-open in opposite directions, so a price sitting on a boundary
        // belongs to the range it would move into. With thresholds 3.0 (step 0.05) and 10.0 (step
        // 0.10), a price of 10.0 steps up by 0.10 but down by 0.05.
        return isIncrement
                ? (absPrice >= lower && absPrice < upper)
                : (absPrice > lower && absPrice <= upper);
    }

    /**
     * Gets the appropriate step size based on the price's position relative to thresholds.
     */
    private double getStepForPrice(double price, boolean isIncrement) {
        // With no thresholds the below-first step is never used, only the default.
        if (thresholds.isEmpty()) {
            return defaultStep;
        }

        double absPrice = Math.abs(price);
        double firstThreshold = thresholds.get(0).threshold;

        // Special handling for prices below first threshold
        if (isBelowFirstThreshold(absPrice, firstThreshold, isIncrement)) {
            return belowFirstThresholdStep;
        }

        // Check ranges between thresholds
        for (int i = 0; i < thresholds.size() - 1; i++) {
            if (isInRange(absPrice, i, isIncrement)) {
                return thresholds.get(i).step;
            }
        }

        // Price is above the highest threshold
        int lastIndex = thresholds.size() - 1;
        // Reached when the price lies at or past the last threshold, or when there is a single
        // threshold and the price is not below it.
        return thresholds.get(lastIndex).step;
    }

    @Override
    public double stepDownSize(double value, boolean isComplex) {
        return getStepForPrice(value, false);
    }

    @Override
    public double stepUpSize(double value, boolean isComplex) {
        return getStepForPrice(value, true);
    }

    @Override
    public double increment(double value, boolean isComplex, int multiple) {
        // The step is taken at the starting price, and the result is then aligned to the step
        // valid at the landing price, always rounding down.
        double stepSize = stepUpSize(value, isComplex);
        double increase = stepSize * multiple;
        double next = value + increase;
        double nextStepSize = stepUpSize(next, isComplex);
        return normalizeStep(next, nextStepSize, -Double.MAX_VALUE, false);
    }

    @Override
    public double decrement(double value, boolean isComplex, int multiple) {
        double stepSize = stepDownSize(value, isComplex);
        double reduction = stepSize * multiple;
        double next = value - reduction;
        double nextStepSize = stepDownSize(next, isComplex);
        return normalizeStep(next, nextStepSize, -Double.MAX_VALUE, false);
    }

    @Override
    public double getStep() {
        return defaultStep;
    }

    @Override
    public double getLowestPrice() {
        // Returns the step used under the first threshold as the minimum price.
        return belowFirstThresholdStep;
    }

    @Override
    public double normalizeStep(double next, boolean roundUp) {
        return normalizeStep(next, getStep(), -Double.MAX_VALUE, roundUp);
    }

    @Override
    public double normalizeStep(double next, boolean roundUp, boolean isComplex) {
        // The direction of rounding also chooses which boundary convention decides the step.
        double step = roundUp ? stepUpSize(next, isComplex) : stepDownSize(next, isComplex);
        return normalizeStep(next, step, -Double.MAX_VALUE, roundUp);
    }

    public double normalizeStep(double next, OrderEntry orderEntry) {
        // A credit first leg rounds up, and any order that is not single-leg is treated as
        // complex.
        return normalizeStep(next, orderEntry.getFirstLeg().isCredit(), !orderEntry.isSingleLeg());
    }

    @Override
    public double normalizeStep(double next, double step, double lowestPrice, boolean roundUp) {
        final BigDecimal stepDecimal = BigDecimal.valueOf(step);
        final int stepScale = stepDecimal.scale();
        // The step's decimal scale sets the integer scale: 0.05 has scale 2, so prices are
        // multiplied by 100.
        double stepMagnitude = Math.pow(10, stepScale);
        if (step >= lowestPrice) {
            int magNext = (int) Math.round(next * stepMagnitude);

            int magStep = (int) Math.round(step * stepMagnitude);
            int remainder = magNext % magStep;
            // Example: next 3.07 with step 0.05 gives 307 % 5 = 2, so rounding up gives 3.10 and
            // rounding down gives 3.05. A zero or negative remainder, as with an exact multiple or
            // a negative price, skips to the final rounding.
            if (remainder > 0) {
                if (roundUp) {
                    // round up to the next multiple of the step
                    int magAdj = (magNext + magStep - remainder);
                    return (magAdj) / stepMagnitude;
                } else {
                    int magAdj = magNext - remainder;
                    double result = magAdj / stepMagnitude;
                    // The lowestPrice floor applies only on downward rounding; callers here pass
                    // -Double.MAX_VALUE, so it never triggers for them.
                    if (result < lowestPrice) {
                        return lowestPrice;
                    } else {
                        return result;
                    }
                }
            }
        }
        // Prices already on the grid, or not handled above, are only rounded to the step's number
        // of decimals.
        return Precision.round(next, stepScale, roundUp ? RoundingMode.HALF_UP : RoundingMode.HALF_DOWN);
    }
}
