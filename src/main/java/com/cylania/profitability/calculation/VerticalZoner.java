package com.cylania.profitability.calculation;

import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Verticals are the easiest position to map profitability zones to.
 */
public class VerticalZoner implements Zoner {


	/**
	 * Calculate zones directly from verticals.
	 * 
	 * @param context The consolidated context holding all relevant data for calculations.
	 * @return The generated calculation.
	 */
	@Override
	public ProfitabilityResult calculate(ProfitabilityContext context) {
		double inflection = getInflectionPrice(context);
		// NaN means fewer than two opening legs.
		if (Double.isNaN(inflection)) return ProfitabilityResult.CANNOT_CALCULATE;

		// A single inflection gives two zones, indexed 0 (below) and 1 (above).
		List<ProfitabilityZone> zones = ProfitabilityZone.fromInflections(inflection);
		// the upper zone's extreme is taken at the highest opening strike (2*inflection if there are none)
		zones.get(0).setExtremeCost(context.getExpirationGainAt(0));
		zones.get(1).setExtremeCost(context.getExpirationGainAt(getMaxStrikePrice(context, 2.0 * inflection)));

		return new ProfitabilityResult(context, zones);
	}


	/**
	 * The highest strike over all opening legs, not just the first two. defaultValue is returned
	 * only when there are no legs.
	 */
	private double getMaxStrikePrice(ProfitabilityContext context, double defaultValue) {
		return context.getOpeningOrderLegs().stream()
			.mapToDouble(SecurityEntry::getStrikePrice)
			.max()
			.orElse(defaultValue);
	}


	private double getInflectionPrice(ProfitabilityContext context) {
		List<SecurityEntry> legs = context.getOpeningOrderLegs();
		// Only the first two legs are read. Any legs after them do not affect the inflection.
		if (legs.size() < 2) return Double.NaN;
		SecurityEntry leg1 = legs.get(0);
		SecurityEntry leg2 = legs.get(1);

		// The first leg decides the direction. Call: lowest strike plus price, so 100/105 at 2
		// gives 102. Otherwise: highest strike minus price, so 100/105 at 2 gives 103.
		if (leg1.isCall()) {		// bullish
			double strikePrice = Math.min(leg1.getStrikePrice(), leg2.getStrikePrice());
			return strikePrice + context.getOrderOpeningPrice();
		} else {
			double strikePrice = Math.max(leg1.getStrikePrice(), leg2.getStrikePrice());
			return strikePrice - context.getOrderOpeningPrice();
		}
	}
}
