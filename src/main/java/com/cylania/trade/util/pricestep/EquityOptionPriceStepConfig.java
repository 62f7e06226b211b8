/*
 * Option step rules with a small step up to a price threshold, a larger step above it, and a
 * separate step for complex orders, built on SimplePriceStepConfig's integer grid snapping. Single
 * steps snap increments down and decrements up onto the chosen step's grid, floored at
 * lowestPrice.
 */
package com.cylania.trade.util.pricestep;

import tasty.common.util.NumberUtil;

public class EquityOptionPriceStepConfig extends SimplePriceStepConfig {

	private final double complexStep, threshold, largeStep, lowestPrice;
	
	public EquityOptionPriceStepConfig(String simplePriceStep, double threshold,
			double largeStep, double complexStep, double lowestPrice) {
		super(simplePriceStep);
		this.threshold = threshold;
		this.largeStep = largeStep;
		this.complexStep = complexStep;
		this.lowestPrice = lowestPrice;
	}
	
	private boolean isGreaterThanOrEqualToThreshold(double value) {
		return NumberUtil.isEqual(threshold, value) || value > threshold;
	}
	
	private boolean isLessThanOrEqualToThreshold(double value) {
		return NumberUtil.isEqual(threshold, value) || value < threshold;
	}
	
	/**
	 * At exactly the threshold, stepping down uses the small step while stepping up uses the large
	 * one; with threshold 3.0 and steps 0.01 and 0.05, 3.00 goes down to 2.99 and up to 3.05.
	 */
	@Override
	public double stepDownSize(double value, boolean isComplex) {
		if (isComplex) {
			return complexStep;
		} else if (isLessThanOrEqualToThreshold(value)) {
			return step;
		} else {
			return largeStep;
		}
	}

	@Override
	public double stepUpSize(double value, boolean isComplex) {
		if (isComplex) {
			return complexStep;
		} else if (isGreaterThanOrEqualToThreshold(value)) {
			return largeStep;
		} else {
			return step;
		}
	}

	@Override
	public double getLowestPrice() {
		return lowestPrice;
	}
	
	@Override
	public double increment(double value, boolean isComplex) {
		double step = stepUpSize(value, isComplex);
		double next = value + step;
		return normalizeStep(next, step, lowestPrice, false);
	}

	@Override
	public double decrement(double value, boolean isComplex) {
		double step = stepDownSize(value, isComplex);
		double next = value - step;
		
		if (next < this.getLowestPrice()) {
			return this.getLowestPrice();
		} else {
			// Rounding up keeps the result on the grid at or above the target: with the default
			// config, 3.07 minus 0.05 is 3.02, which snaps up to 3.05.
			return normalizeStep(next, step, lowestPrice, true);
		}
	}

	@Override
	public double normalizeStep(double next, boolean roundUp) {
		return normalizeStep(next, roundUp, false);
	}
}
