/*
 * Moves prices by a fixed step held as a BigDecimal and snaps results onto multiples of that step
 * with exact decimal arithmetic. The double value is turned into a BigDecimal, step times multiple
 * is added or subtracted, and normalizeStep(BigDecimal, boolean) divides by the step to find the
 * grid point. Anything below one step becomes one step, and step sizes ignore the value and the
 * complex flag.
 */
package com.cylania.trade.util.pricestep;

import java.math.BigDecimal;

import tasty.common.util.NumberUtil;

public class BigDecimalPriceStepConfig implements PriceStepConfig {
	
	/**
	 * Both the grid spacing and the floor; getStep and getLowestPrice return it as well.
	 */
	protected final BigDecimal step;
	
	public BigDecimalPriceStepConfig(String step) {
		this(new BigDecimal(step));
	}
	
	public BigDecimalPriceStepConfig(BigDecimal step) {
		this.step = step;
	}

	@Override
	public double stepDownSize(double value, boolean isComplex) {
		return step.doubleValue();
	}

	@Override
	public double stepUpSize(double value, boolean isComplex) {
		return step.doubleValue();
	}

	@Override
	public double increment(double value, boolean isComplex) {
		return increment(value, isComplex, 1);
	}

	@Override
	public double increment(double value, boolean isComplex, final int multiple) {
		// The multiply is skipped for a single step; with step 0.25 and multiple 3 the increase is
		// 0.75.
		BigDecimal increase = 1 == multiple ? this.step : this.step.multiply(BigDecimal.valueOf(multiple));
		BigDecimal next = BigDecimal.valueOf(value).add(increase);
		return normalizeStep(next, false);
	}

	@Override
	public double decrement(double value, boolean isComplex) {
		return decrement(value, isComplex, 1);
	}

	@Override
	public double decrement(double value, boolean isComplex, final int multiple) {
		BigDecimal reduction = 1 == multiple ? this.step : this.step.multiply(BigDecimal.valueOf(multiple));
		BigDecimal next = BigDecimal.valueOf(value).subtract(reduction);
		return normalizeStep(next, false);
	}
	
	/**
	 * Snaps using quotient and remainder: with step 0.25, next 1.35 gives quotient 5 and remainder
	 * 0.10, so rounding down yields 1.25 and rounding up yields 1.50.
	 */
	public double normalizeStep(BigDecimal next, boolean roundUp) {
		if (next.compareTo(this.step) < 0) {
			return getStep();
		} else {
			BigDecimal[] nextParts = next.divideAndRemainder(this.step);
			BigDecimal remainder = nextParts[1];
			
			if (remainder.compareTo(BigDecimal.ZERO) == 0) {
				// already on a valid step
				return next.doubleValue();
			} else {
				BigDecimal multiplesOfStep = nextParts[0];
				if (roundUp) {
					return multiplesOfStep.add(BigDecimal.ONE).multiply(this.step).doubleValue();
				} else {
					return multiplesOfStep.multiply(this.step).doubleValue();
				}
			}
		}
	}
	
	/**
	 * The step and lowestPrice arguments are ignored; this config's own step is both the grid and
	 * the floor.
	 */
	@Override
	public double normalizeStep(double next, double step, double lowestPrice, boolean roundUp) {
		if (!NumberUtil.isReal(next)) {
			return Double.NaN;
		}
		return normalizeStep(BigDecimal.valueOf(next), roundUp);
	}
	
	@Override
	public double normalizeStep(double next, boolean roundUp) {
		if (!NumberUtil.isReal(next)) {
			return Double.NaN;
		}
		return normalizeStep(BigDecimal.valueOf(next), roundUp);
	}

	@Override
	public double getStep() {
		return this.step.doubleValue();
	}

	@Override
	public double getLowestPrice() {
		return step.doubleValue();
	}

}
