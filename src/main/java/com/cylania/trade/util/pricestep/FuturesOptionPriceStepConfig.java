package com.cylania.trade.util.pricestep;

import java.math.BigDecimal;

import tasty.common.util.NumberUtil;

/**
 * Picks one of two step sizes by where the price sits against simplePriceThreshold; isComplex is
 * ignored.
 */
public class FuturesOptionPriceStepConfig extends SimplePriceStepConfig {

	private final double simplePriceThreshold, belowPriceThresholdStep, abovePriceThresholdStep;
	
	/**
	 * Uses a single step amount on each side of the price threshold:
	 * 		1) stepping down at or below the threshold : belowPriceThresholdStep
	 * 		2) stepping up at or above the threshold : abovePriceThresholdStep
	 * @param simplePriceThreshold
	 * @param belowPriceThresholdStep
	 * @param abovePriceThresholdStep
	 */
	public FuturesOptionPriceStepConfig(double simplePriceThreshold, String belowPriceThresholdStep, String abovePriceThresholdStep) {
		this(simplePriceThreshold, new BigDecimal(belowPriceThresholdStep), new BigDecimal(abovePriceThresholdStep));
	}
	
	
	/**
	 * Uses a single step amount on each side of the price threshold:
	 * 		1) stepping down at or below the threshold : belowPriceThresholdStep
	 * 		2) stepping up at or above the threshold : abovePriceThresholdStep
	 * @param simplePriceThreshold
	 * @param belowPriceThresholdStep
	 * @param abovePriceThresholdStep
	 */
	public FuturesOptionPriceStepConfig(double simplePriceThreshold, BigDecimal belowPriceThresholdStep, BigDecimal abovePriceThresholdStep) {
		// The superclass takes the below-threshold step, so getStep, magnitude and scale come from
		// it. The above-threshold step must not have more decimal places, or normalizeStep's
		// integer scaling loses it.
		super(belowPriceThresholdStep);
		this.simplePriceThreshold = simplePriceThreshold;
		this.belowPriceThresholdStep = belowPriceThresholdStep.doubleValue();
		this.abovePriceThresholdStep = abovePriceThresholdStep.doubleValue();
	}
	
	private boolean isGreaterThanOrEqualToThreshold(double value) {
		return NumberUtil.isEqual(simplePriceThreshold, value) || value > simplePriceThreshold;
	}
	
	private boolean isLessThanOrEqualToThreshold(double value) {
		return NumberUtil.isEqual(simplePriceThreshold, value) || value < simplePriceThreshold;
	}
	
	@Override
	public double stepDownSize(double value, boolean isComplex) {
		if (isLessThanOrEqualToThreshold(value)) {
			return belowPriceThresholdStep;
		} else {
			return abovePriceThresholdStep;
		}
	}

	@Override
	public double stepUpSize(double value, boolean isComplex) {
		if (isGreaterThanOrEqualToThreshold(value)) {
			return abovePriceThresholdStep;
		} else {
			return belowPriceThresholdStep;
		}
	}
	
	@Override
	public double increment(double value, boolean isComplex) {
		double step = stepUpSize(value, isComplex);
		double next = value + step;
		// Both the grid and the floor are the step just used, not a configured lowest price.
		return normalizeStep(next, step, step, false);
	}

	@Override
	public double decrement(double value, boolean isComplex) {
		double step = stepDownSize(value, isComplex);
		double next = value - step;
		
		// Floors at the step just used. With threshold 5 and steps 0.05/0.25, stepping down from
		// 0.03 returns 0.05.
		if (next < step) {
			return step;
		} else {
			// Rounds up: 5.10 stepping down by 0.25 gives 4.85, which becomes 5.00.
			return normalizeStep(next, step, step, true);
		}
	}

	@Override
	public double normalizeStep(double next, boolean roundUp) {
		// Rounding up uses the size a step up from next would take, rounding down the size of a
		// step down. At 5.00 that is 0.25 up and 0.05 down.
		double step = roundUp ? stepUpSize(next, true) : stepDownSize(next, true);
		return normalizeStep(next, step, step, roundUp);
	}
}
