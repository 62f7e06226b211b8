/*
 * Fixed-step config that snaps prices with integer arithmetic, scaling values by ten to the power
 * of the step's decimal scale. Increments and decrements move by step times multiple, using the
 * step-size hooks that subclasses override. normalizeStep then floors the result at lowestPrice
 * and snaps it to the step's grid.
 */
package com.cylania.trade.util.pricestep;

import com.tastyworks.optiontheoretical.util.Precision;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SimplePriceStepConfig implements PriceStepConfig {

	protected final double step, magnitude;
	protected final int scale;
	
	public SimplePriceStepConfig(String step) {
		this(new BigDecimal(step));
	}
	
	public SimplePriceStepConfig(BigDecimal step) {
		// For "0.05" the scale is 2, so magnitude is 100.
		this(step.doubleValue(), Math.pow(10, step.scale()), step.scale());
	}
	
	public SimplePriceStepConfig(double step, double magnitude, int scale) {
		this.step = step;
		this.magnitude = magnitude;
		this.scale = scale;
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
	public double increment(double value, boolean isComplex) {
		return increment(value, isComplex, 1);
	}

	@Override
	public double increment(double value, boolean isComplex, int multiple) {
		double stepSize = stepUpSize(value, isComplex);
		double increase = stepSize * multiple;
		double next = value + increase;

		// One step is both the grid and the floor. From 1.07, two 0.05 steps give
		// 1.17, which snaps down to 1.15 on the 0.05 grid.
		return normalizeStep(next, stepSize, stepSize, false);
	}

	@Override
	public double decrement(double value, boolean isComplex) {
		return decrement(value, isComplex, 1);
	}

	@Override
	public double decrement(double value, boolean isComplex, int multiple) {
		double stepSize = stepDownSize(value, isComplex);
		double reduction = stepSize * multiple;
		double next = value - reduction;

		// Rounds down with one step as the floor: 0.03 minus 0.05 comes back as 0.05.
		return normalizeStep(next, stepSize, stepSize, false);
	}

	/**
	 * Scales next and step to integers and adjusts by the remainder; with step 0.05, 1.12 becomes
	 * 112 with remainder 2, so rounding up gives 115 (1.15) and rounding down gives 110 (1.10). A
	 * zero remainder, or a step smaller than lowestPrice, falls through to rounding at the
	 * configured scale.
	 */
	@Override
	public double normalizeStep(double next, double step, double lowestPrice, boolean roundUp) {
		
		if (next < lowestPrice) {
			return lowestPrice;
		} else {	
			
			if (step >= lowestPrice) {
				int magNext = (int) Math.round(next * this.magnitude);
				int magStep = (int) Math.round(step * this.magnitude);
				
				int remainder = magNext % magStep;
				
				if (remainder > 0) {
					if (roundUp) {
						int magAdj = magNext + magStep - remainder;
						return magAdj / this.magnitude;
					} else {
						int magAdj = magNext - remainder;
						double result = magAdj / this.magnitude;
						if (result < lowestPrice) {
							return lowestPrice;
						} else {
							return result;
						}
					}
				}
					
			}
			
			return Precision.round(next, scale, roundUp ? RoundingMode.HALF_UP : RoundingMode.HALF_DOWN);
		}
	}

	@Override
	public double normalizeStep(double next, boolean roundUp) {
		return normalizeStep(next, getStep(), getLowestPrice(), roundUp);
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
