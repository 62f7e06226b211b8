/*
 * Ignores the context entirely and always returns the shared FUTURES_CONTRACT result, so callers
 * get that constant in place of computed zones.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;

/**
 * Zoner for futures contract orders. Their gain and loss have no bound, so no zones are computed.
 */
public class FuturesZoner implements Zoner {

	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {
		return ProfitabilityResult.FUTURES_CONTRACT;
	}
}
