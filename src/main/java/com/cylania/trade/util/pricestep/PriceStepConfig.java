package com.cylania.trade.util.pricestep;

/**
 * Price Step Config provides convenience methods to adjust prices by a single step as well as determining highest/lowest price
 *
 */
public interface PriceStepConfig {
	
	/**
	 * Returns the size of a single step down from the current value
	 * @param value the current value to step down from
	 * @param isComplex Is this a complex order; for example: has more than one leg
	 * @return
	 */
	double stepDownSize(double value, boolean isComplex);
	
	/**
	 * Returns the size of a single step up from the current value
	 * @param value the current value to step up from
	 * @param isComplex Is this a complex order; for example: has more than one leg
	 * @return
	 */
	double stepUpSize(double value, boolean isComplex);


	/**
	 * Increments a value by a single step
	 * @param value the current value
	 * @param isComplex Is this a complex order; for example: has more than one leg
	 * @return
	 */
	default double increment(double value, boolean isComplex) {
		// A single step is the multi-step form with a count of one; overriding classes must keep
		// both consistent.
		return increment(value, isComplex, 1);
	}
	
	/**
	 * Increments a value by that many steps specified
	 * @param value the current value
	 * @param steps The number of steps to increment the current value
	 * @param isComplex Is this a complex order; for example: has more than one leg
	 * @return
	 */
	double increment(double value, boolean isComplex, int steps);
	
	/**
	 * Decrements a value by a single step
	 * @param value the current value
	 * @param isComplex Is this a complex order; for example: has more than one leg
	 * @return
	 */
	default double decrement(double value, boolean isComplex) {
		// A single step is the multi-step form with a count of one; overriding classes must keep
		// both consistent.
		return decrement(value, isComplex, 1);
	}
	
	/**
	 * Decrements a value by that many steps specified
	 * @param value the current value
	 * @param steps The number of steps to decrement the current value
	 * @param isComplex Is this a complex order; for example: has more than one leg
	 * @return
	 */
	double decrement(double value, boolean isComplex, int steps);

	/**
	 * Should be the smallest step value for the configuration.
	 * For example, if you had a config for indices that uses 0.1 and 0.05 as its step amounts
	 * in the determination of the config, the number 0.05 would be returned here.
	 * In the same vein, if you had a config for large penny, and pennies the lowest step value 
	 * would be 0.01.
	 * @return
	 */
	double getStep();

	/**
	 * The minimum price allowed by this config
	 * @return
	 */
	double getLowestPrice();
	
	/**
	 * Given a projected price (ie. current value plus two steps: current value plus (2 * some step amount))
	 * normalize that projected price with the given normalization parameters
	 * @param next the current value/projected price
	 * @param step the step amount (this could differ from the step amount in this config)
	 * @param lowestPrice the lowest price to "floor" any approximations
	 * @param roundUp Should this value be rounded up or down
	 * @return
	 */
	double normalizeStep(double next, double step, double lowestPrice, boolean roundUp);
	
	/**
	 * Normalizes some value for this price step config (ie. .005 when on widths of .01)
	 * @param value the value to be normalized
	 * @param roundUp Should this value be rounded up; false if only round down
	 * @return a rounded value that is valid for this config
	 */
	default double normalizeStep(double value, boolean roundUp) {
		// Uses the smallest step and the config's floor, so the value snaps to the finest grid
		// whatever step size would apply at that price.
		return normalizeStep(value, getStep(), getLowestPrice(), roundUp);
	}
	
	/**
	 * Normalizes some value for this price step config (ie. .005 when on widths of .01)
	 * @param next the value to be normalized
	 * @param roundUp Should this value be rounded up; false if only round down
	 * @param isComplex Is this value a complex order; for example: has more than one leg
	 * @return a rounded value that is valid for this config
	 */
	default double normalizeStep(double next, boolean roundUp, boolean isComplex) {
		// Rounding up uses the size of a step up from next, rounding down the size of a step down,
		// so a price at a threshold between two step sizes snaps to the grid it would move on.
		double step = roundUp ? stepUpSize(next, isComplex) : stepDownSize(next, isComplex);
		// The floor is always getLowestPrice, never the chosen step.
		return normalizeStep(next, step, getLowestPrice(), roundUp);
	}
}
