/*
 * Splits the price range at the order's opening price, giving the lower zone the gain at spot zero
 * and the upper zone the gain at infinity, without checking the leg count.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;

import java.util.List;

/**
 * Zoner for critical points and prices for stock orders
 *
 */
public class StockZoner implements Zoner {	

	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {		
		List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(context.getOrderOpeningPrice());		
		zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
		zones.get(1).setExtremeCost(context.getExpirationGainAtInfinity());
		
		return new ProfitabilityResult(context, zones);
	}
}
