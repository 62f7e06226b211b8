/*
 * Each implementation turns a ProfitabilityContext into a result; FuturesZoner is one of them.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;

/**
 * Splits the underlying price axis of one strategy into profit and loss zones.
 */
public interface Zoner {
	ProfitabilityResult calculate(ProfitabilityContext context);
}
