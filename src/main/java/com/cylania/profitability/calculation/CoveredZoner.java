/*
 * Places one break-even at the order's opening price, giving the lower zone the gain at spot zero
 * and the upper zone the gain at infinity.
 */
package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.List;

/**
 * Zoner for critical points and prices for covered calls/puts
 *
 */
public class CoveredZoner implements Zoner {
	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {
		List<SecurityEntry> openingOrderLegs = context.getOpeningOrderLegs();
		if (openingOrderLegs.size() < 2) {
			return ProfitabilityResult.CANNOT_CALCULATE;
		}
		
		SecurityEntry optionLeg = SecurityEntriesUtil.getFirstOptionEntry(openingOrderLegs);
		
		double inflectionPrice = context.getOrderOpeningPrice();
		
		List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(inflectionPrice);
		zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
		// When the net call, stock and futures quantity cancels out, the gain at infinity is zero,
		// so the gain at twice the first option strike is used instead.
		zones.get(1).setExtremeCost(context.getExpirationGainAtInfinity(2 * optionLeg.getStrikePrice()));
		
		return new ProfitabilityResult(context, zones);
	}
}
