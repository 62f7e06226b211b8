/*
 * Fixed-step config for steps whose only digit is a single 1, such as 0.01 or 0.001, so any price
 * can be snapped by rounding to the step's decimal scale. Moves add or subtract step times
 * multiple, then floor at one step before rounding.
 */
package com.cylania.trade.util.pricestep;

import com.tastyworks.optiontheoretical.util.Precision;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OnesBasedPriceStepConfig implements PriceStepConfig {

	private final double step;
	private final int scale;
	
	public OnesBasedPriceStepConfig(String step) {
		this(new BigDecimal(step));
	}
	
	/**
	 * The unscaled check accepts "0.01" (0.01 times 100 is 1) and rejects "0.05" (which gives 5).
	 */
	public OnesBasedPriceStepConfig(BigDecimal step) {
		this.step = step.doubleValue();
		this.scale = step.scale();
		
		double normalizedStep = Math.round(this.step * Math.pow(10, this.scale));
		if (normalizedStep != 1) {
			throw new IllegalArgumentException("Must be ones based");
		}
	}
	
	@Override
	public double stepDownSize(double value, boolean isComplex) {
		return step;
	}

	@Override
	public double stepUpSize(double value, boolean isComplex) {
		return step;
	}

	@Override
	public double increment(double value, boolean isComplex, int multiple) {
		return normalizeStep(value + this.step * multiple, false);
	}

	@Override
	public double decrement(double value, boolean isComplex, int multiple) {
		return normalizeStep(value - this.step * multiple, false);
	}

	/**
	 * Ignores the passed step and lowestPrice; 0.00 becomes the 0.01 floor, while 1.234 rounds to
	 * 1.23 at scale 2.
	 */
	@Override
	public double normalizeStep(double next, double step, double lowestPrice, boolean roundUp) {
		if (next < this.getLowestPrice()) {
			return this.getLowestPrice();
		} else {
			return Precision.round(next, scale, roundUp ? RoundingMode.HALF_UP : RoundingMode.HALF_DOWN);
		}
	}
	
	@Override
	public double getStep() {
		return this.step;
	}

	@Override
	public double getLowestPrice() {
		return step;
	}
}
