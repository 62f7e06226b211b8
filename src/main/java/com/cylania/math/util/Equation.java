/*
 * Represents a function of one double that returns a double. Total adds up several such functions
 * evaluated at the same x. convertForTotal folds a list of GainCostBuilderEquations into one
 * shared CostBuilder and turns the result into a signed number, where a debit is negative.
 */
package com.cylania.math.util;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;

import java.util.List;

public interface Equation {
	/**
	 * Each call starts a new CostBuilder seeded with initialCost, so calls share no state. The
	 * equations adjust it in list order, and the final value is negated when the builder's effect
	 * is a debit.
	 */
	static Equation convertForTotal(final List<GainCostBuilderEquation> equations, final Cost initialCost) {
		return x -> {
			final CostBuilder costBuilder = new CostBuilder(initialCost);
			for (GainCostBuilderEquation equation: equations) {
				equation.adjust(costBuilder, x);
			}
			final double value = costBuilder.getValue();
			return costBuilder.getCostEffect().isDebit() ? -value : value;
		};
	}
	double apply(final double x);
	
	/**
	 * Sums every listed equation at the same x; an empty list gives 0.
	 */
	class Total implements Equation {
		private final List<Equation> equations;
		public Total(final List<Equation> equations) {
			this.equations = equations;
		}
		@Override
		public double apply(double x) {
			double total = 0;
			for (Equation equation: equations) {
				total += equation.apply(x);
			}
			return total;
		}
	}

}
