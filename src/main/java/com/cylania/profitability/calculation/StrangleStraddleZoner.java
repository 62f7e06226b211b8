package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * A 2-leg strangle/straddle, with a put leg below and a call leg above, split into a lower,
 * a middle and an upper profitability zone.
 */
public class StrangleStraddleZoner implements Zoner {


	/**
	 * Calculate zones for a 2-leg strangle/straddle. The first leg is taken as the put and the
	 * second leg as the call.
	 *
	 * @param context The consolidated context holding all relevant data for calculations.
	 * @return The generated calculation.
	 */
	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {
		List<SecurityEntry> legs = context.getOpeningOrderLegs();
		// Any leg count other than two cannot be split into one put and one call, so no zones are
		// produced.
		if (legs.size() != 2) return ProfitabilityResult.CANNOT_CALCULATE;

		SecurityEntry leg1 = legs.get(0);		// put
		SecurityEntry leg2 = legs.get(1);		// call
		// Break-evens are the strikes pushed outward by the opening price. Example: put 95, call
		// 105, price 3 gives 92 and 108.
		double lowerInflection = leg1.getStrikePrice() - context.getOrderOpeningPrice();
		double upperInflection = leg2.getStrikePrice() + context.getOrderOpeningPrice();

		List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(lowerInflection, upperInflection);
		// Two inflections must yield at least three zones (below, between, above), since indexes 0
		// to 2 are read. The middle zone's extreme is the opening total cost.
		zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
		zones.get(1).setExtremeCost(context.getOpeningTotalOrderCost());
		zones.get(2).setExtremeCost(context.getExpirationGainAtInfinity());
		return new ProfitabilityResult(context, zones);
	}
}
