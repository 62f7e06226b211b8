/*
 * Equation whose value comes from a Cost at x: a credit counts as positive, any other effect as
 * negative, and a null cost as negative infinity.
 */
package com.cylania.math.util;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;

public abstract class GainCostEquation implements Equation {
	/**
	 * Only CREDIT keeps the sign; every other effect, null included, negates the value.
	 */
	public static double toValue(final double value, final CostEffect effect) {
		if (CostEffect.CREDIT == effect) {
			return value;
		}
		return -value;
	}
	
	@Override
	public double apply(final double x) {
		final Cost val = calcCost(x);
		if (null == val) {
			return Double.NEGATIVE_INFINITY;
		}
		return toValue(val.getValue(), val.getEffect());
	}
	
	public abstract Cost calcCost(double x);

}
