/*
 * Places break-evens one opening price outside the strikes of the second and third sorted opening
 * legs. The opening order cost is the middle zone's extreme, and the outer zones sample the gain
 * at spot zero and at twice the upper break-even.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Zoner for critical points and prices for iron condor orders
 *
 */
public class IronCondorZoner implements Zoner {	
	public IronCondorZoner() {}
	
	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {		
		List<SecurityEntry> openingOrderLegs = context.getOpeningOrderLegs();
		if (openingOrderLegs.size() < 3) {
			return ProfitabilityResult.CANNOT_CALCULATE;
		}
		
		// Legs at 90/95/105/110 with an opening price of 2 give break-evens at 93 and 107.
		double lowerInflection = openingOrderLegs.get(1).getStrikePrice() - context.getOrderOpeningPrice();
		double upperInflection = openingOrderLegs.get(2).getStrikePrice() + context.getOrderOpeningPrice();
		
		List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(lowerInflection, upperInflection);		
		zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
		zones.get(1).setExtremeCost(context.getOpeningTotalOrderCost());
		zones.get(2).setExtremeCost(context.getExpirationGainAt(2 * upperInflection));
		
		return new ProfitabilityResult(context, zones);
	}
}
