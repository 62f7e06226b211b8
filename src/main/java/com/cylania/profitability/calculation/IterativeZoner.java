package com.cylania.profitability.calculation;

import com.cylania.math.util.Equation;
import com.cylania.math.util.GainCostEquation;
import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.List;

import tasty.common.util.ListUtil;

/**
 * Zoner for critical points and prices that calculates profitability iteratively by sampling the expiration gain
 *  between zero and twice the last strike (or opening price for stock).
 *
 */
public class IterativeZoner implements Zoner {
	/**
	 * This is a shared instance, also used by ButterflyZoner as its fallback; it holds no fields.
	 */
	public static final IterativeZoner SINGLETON = new IterativeZoner();
		
	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {
		// Expiration payoff is only defined when every leg expires on the same date.
		if (!SecurityEntriesUtil.haveSameExpirationDate(context.getOpeningOrderLegs())) {
			return ProfitabilityResult.CANNOT_CALCULATE;
		}
		
		List<ProfitabilityZone> zones = calculateZones(context);
		// Null means no zones could be built from the sampled equation.
		if (zones == null) {			
			return ProfitabilityResult.CANNOT_CALCULATE;
		}
		
		// The last zone is made unbounded before the strike check so that strikes above the
		// sampled range still fall inside it.
		checkInfiniteZone(context, ListUtil.getLast(zones));
		checkStrikeValuesForExtremes(context, zones);
		
		return new ProfitabilityResult(context, zones);
	}
	
	private List<ProfitabilityZone> calculateZones(ProfitabilityContext context) {
		Equation equation = new GainCostEquation() {
			@Override
			public Cost calcCost(double spotPrice) {
				return context.getExpirationGainAt(spotPrice);
			}
		};

		double minSpotPrice = 0;
		
		// Going to 2x the strike or opening price as we should catch any local extremes/inflections by then (hopefully)	
		SecurityEntry lastLeg = ListUtil.getLast(context.getOpeningOrderLegs());
		// A stock leg has no strike, so twice the opening price bounds the sampling, e.g. a last
		// strike of 50 samples 0 to 100.
		double maxSpotPrice = lastLeg.isStock() ? 2 * context.getOrderOpeningPrice() : 2 * lastLeg.getStrikePrice();
		
		return ZonerUtil.zonesFromEquation(equation, minSpotPrice, maxSpotPrice);		
	}
	
	private void checkInfiniteZone(ProfitabilityContext context, ProfitabilityZone lastZone) {
		lastZone.setMaxBound(Double.POSITIVE_INFINITY);
		Cost gainAtInfinity = context.getExpirationGainAtInfinity();
		// A zero gain at infinity means the payoff is bounded, so the sampled extreme stands.
		if (!gainAtInfinity.isZero()) {
			fixZoneExtremeValue(lastZone, gainAtInfinity);
		}
	}
	
	/**
	 * Checks the zones against each strike to see if the strikes are more extreme than the found zone. 
	 */
	protected void checkStrikeValuesForExtremes(ProfitabilityContext context, List<ProfitabilityZone> zones) {
		for (ProfitabilityZone zone : zones) {
			for (SecurityEntry securityEntry : context.getOpeningOrderLegs()) {
				// Bounds are inclusive, so a strike on a boundary is checked against both
				// neighbouring zones.
				if (securityEntry.isOptionLike() && securityEntry.getStrikePrice() >= zone.getMinBound() && securityEntry.getStrikePrice() <= zone.getMaxBound()) {
					fixZoneExtremeValue(zone, context.getExpirationGainAt(securityEntry.getStrikePrice()));
				}
			}
		}		
	}
	
	/**
	 * A zone's extreme is only replaced by a larger cost of the same effect; a gain never
	 * overwrites a loss or the reverse.
	 */
	private void fixZoneExtremeValue(ProfitabilityZone zone, Cost checkCost) {
		Cost zoneCost = zone.getExtremeCost();
		if (CostEffect.isOpposite(zoneCost.getEffect(), checkCost.getEffect())) {
			return;
		} else if (checkCost.getValue() > zoneCost.getValue()) {
			zone.setExtremeCost(checkCost);
		}
	}
}
