/*
 * Static helpers that build ones-based or BigDecimal step configs from decimal strings, plus a
 * shared quarter-point config.
 */
package com.cylania.trade.util.pricestep;

public enum PriceStepFactory {
	$;
	
	public static final PriceStepConfig QUARTERS = bigDecimal("0.25");

	public static OnesBasedPriceStepConfig ones(String step) {
		return new OnesBasedPriceStepConfig(step);
	}
	
	public static BigDecimalPriceStepConfig bigDecimal(String step) {
		return new BigDecimalPriceStepConfig(step);
	}
}
