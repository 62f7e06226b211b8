/*
 * Computes break-even zones for a three-leg butterfly from its sorted opening legs. Any other leg
 * count is rejected, and unequal gaps between strikes (isSkewed via legStrikeWidth) go to
 * IterativeZoner. Otherwise the break-evens sit one opening price inside the outer strikes, and
 * each of the three zones gets a sampled expiration gain.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

import tasty.common.util.NumberUtil;

/**
 * Zoner for critical points and prices for butterfly long and short orders. 
 *   Attempts to detect skewed butterflies and will fall back to {@link IterativeZoner} if detected. 
 *
 */
public class ButterflyZoner implements Zoner {

	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {		
		List<SecurityEntry> openingOrderLegs = context.getOpeningOrderLegs();
		if (openingOrderLegs.size() != 3) {
			return ProfitabilityResult.CANNOT_CALCULATE;
		}
		// Strikes 100/105/110 give gaps of -5 and -5, so the closed form applies; 100/105/115 give
		// -5 and -10 and go to sampling instead.
		if (isSkewed(context)) {
			return IterativeZoner.SINGLETON.calculate(context);
		}
		
		SecurityEntry lowerLeg = openingOrderLegs.get(0);
		SecurityEntry middleLeg = openingOrderLegs.get(1);
		SecurityEntry upperLeg = openingOrderLegs.get(2);
		
		// With outer strikes 100 and 110 and an opening price of 1.5, the break-evens are 101.5
		// and 108.5.
		double lowerInflectionPrice = lowerLeg.getStrikePrice() + context.getOrderOpeningPrice();
		double upperInflectionPrice = upperLeg.getStrikePrice() - context.getOrderOpeningPrice();
		List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(lowerInflectionPrice, upperInflectionPrice);
		
		zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
		zones.get(1).setExtremeCost(context.getExpirationGainAt(middleLeg.getStrikePrice()));
		zones.get(2).setExtremeCost(context.getExpirationGainAt(2 * upperLeg.getStrikePrice()));
		
		return new ProfitabilityResult(context, zones);
	}
	
	private boolean isSkewed(ProfitabilityContext context) {
		return !NumberUtil.isEqual(legStrikeWidth(context, 0, 1), legStrikeWidth(context, 1, 2));
	}
	
	private double legStrikeWidth(ProfitabilityContext context, int firstIndex, int secondIndex) {
		List<SecurityEntry> openingOrderLegs = context.getOpeningOrderLegs();
		return openingOrderLegs.get(firstIndex).getStrikePrice() - openingOrderLegs.get(secondIndex).getStrikePrice();
	}
}
