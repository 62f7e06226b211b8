/*
 * Turns an Equation's price at x into an adjustment of a CostBuilder. The sign of the price
 * decides the cost effect.
 */
package com.cylania.math.util;

import androidx.annotation.Nullable;

import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.CostEffect;

public interface GainCostBuilderEquation {
	@Nullable
	static GainCostBuilderEquation convert(final Equation equation, final CostEffect initialEffect) {
		if (null == equation) {
			return null;
		}
		return (builder, x) -> {
			final double price = equation.apply(x);
			if (Double.isNaN(price)) {
				return;
			}
			final CostEffect costEffect = initialEffect.getOpposite();
			if (price < 0) {
				builder.adjust(-price, costEffect.getOpposite());
			} else {
				builder.adjust(price, costEffect);
			}
		};
	}
	void adjust(CostBuilder builder, double x);
}
