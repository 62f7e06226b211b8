/*
 * Computes three zones for a three-leg order treated as a jade lizard, deciding which legs are
 * naked and which are spread from the strategy play alone. Both branches put the break-evens one
 * opening price outside two strikes and use the opening order cost as the middle zone's extreme.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Zoner for critical points and prices for jade lizards. 
 *  Note, there is no detection implemented for determining if the order is actually a jade lizard or an iron condor, we assume based on the strategy play.
 *
 */
public class JadeLizardZoner implements Zoner {
	public JadeLizardZoner() {}
	
	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {		
		List<SecurityEntry> openingOrderLegs = context.getOpeningOrderLegs();
		if (openingOrderLegs.size() != 3) {
			return ProfitabilityResult.CANNOT_CALCULATE;
		}
		
		// The naked leg is the first sorted leg and the spread's inner leg the second; strikes
		// 95/105/110 with a price of 3 give break-evens at 92 and 108.
		if (context.getStrategyPlay() == StrategyPlay.JADE_LIZARD_NORMAL) {
			SecurityEntry nakedLeg = openingOrderLegs.get(0);
			SecurityEntry spreadLeg1 = openingOrderLegs.get(1);
			double lowerInflection = nakedLeg.getStrikePrice() - context.getOrderOpeningPrice();
			double upperInflection = spreadLeg1.getStrikePrice() + context.getOrderOpeningPrice();
			
			List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(lowerInflection, upperInflection);
			zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
			zones.get(1).setExtremeCost(context.getOpeningTotalOrderCost());
			zones.get(2).setExtremeCost(context.getExpirationGainAt(2 * upperInflection));
			
			return new ProfitabilityResult(context, zones);
		}else {
			SecurityEntry spreadLeg1 = openingOrderLegs.get(1);
			SecurityEntry nakedLeg = openingOrderLegs.get(2);
			double lowerInflection = spreadLeg1.getStrikePrice() - context.getOrderOpeningPrice();
			double upperInflection = nakedLeg.getStrikePrice() + context.getOrderOpeningPrice();
			
			List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(lowerInflection, upperInflection);
			zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
			zones.get(1).setExtremeCost(context.getOpeningTotalOrderCost());
			// Here the upper zone takes the gain at infinity directly, with no sampled fallback.
			zones.get(2).setExtremeCost(context.getExpirationGainAtInfinity());
			
			return new ProfitabilityResult(context, zones);
		}
	}
}
