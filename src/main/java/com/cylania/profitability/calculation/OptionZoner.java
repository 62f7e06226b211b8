/*
 * Computes three zones for a single-leg option order. The bounds are the strike and a break-even
 * one opening price away from it, below the strike for a put and above it for a call.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Zoner for critical points and prices for option orders
 *
 */
public class OptionZoner implements Zoner {
	public OptionZoner() {}
	
	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {
		List<SecurityEntry> openingOrderLegs = context.getOpeningOrderLegs();
		if (openingOrderLegs.size() != 1) {
			return ProfitabilityResult.CANNOT_CALCULATE;
		}
		
		SecurityEntry leg = openingOrderLegs.get(0);
		boolean isPut = leg.isPut();
		
		if (isPut) {
			// A put at strike 50 opened for 2 splits at 48 and 50, and the middle zone records the
			// opening cost as a premium extreme.
			double inflectionPrice = leg.getStrikePrice() - context.getOrderOpeningPrice();
			List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(inflectionPrice, leg.getStrikePrice());
			zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
			zones.get(1).setPremiumExtremeCost(context.getOpeningTotalOrderCost());
			zones.get(2).setExtremeCost(context.getOpeningTotalOrderCost());
			return new ProfitabilityResult(context, zones);
		}else {
			// For a call, the flat opening cost is the extreme below the strike, and the upper
			// extreme comes from the gain at infinity.
			double inflectionPrice = leg.getStrikePrice() + context.getOrderOpeningPrice();
			List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(leg.getStrikePrice(), inflectionPrice);
			zones.get(0).setExtremeCost(context.getOpeningTotalOrderCost());
			zones.get(1).setPremiumExtremeCost(context.getOpeningTotalOrderCost());
			zones.get(2).setExtremeCost(context.getExpirationGainAtInfinity());
			return new ProfitabilityResult(context, zones);
		}
	}
}
