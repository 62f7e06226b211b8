package com.cylania.profitability.calculation;

import com.cylania.math.roots.BoundsFinder;
import com.cylania.math.roots.RootFinder;
import com.cylania.math.util.Equation;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.Cost;

import java.util.ArrayList;
import java.util.List;

import tasty.common.util.NumberUtil;

/**
 * Static helpers for this package only.
 */
class ZonerUtil {

	/**
	 * Both limits are passed to BoundsFinder.findBounds on every call.
	 */
	public static final int MAX_STEPS = 1000;
	public static final double ERROR_TOLERANCE = 0.05;

	/**
	 * One shared instance serves every zonesFromEquation call.
	 */
	public static final RootFinder ROOT_FINDER = new RootFinder(100);

	/**
	 * From an equation, find the roots and convert them into a list of zones.
	 *
	 * @param equation The equation.
	 * @param minSpotPrice The minimum underlying spot price to check.
	 * @param maxSpotPrice The maximum underlying spot price to check.
	 * @return A list of the zones, or null if no bounds were found or an extreme is NaN.
	 */
	public static List<ProfitabilityZone> zonesFromEquation(Equation equation, double minSpotPrice, double maxSpotPrice) {
		BoundsFinder.Result result = BoundsFinder.findBounds(ROOT_FINDER, equation, minSpotPrice, maxSpotPrice, ERROR_TOLERANCE, MAX_STEPS);
		List<BoundsFinder.Bound> bounds = result.getBounds();

		// No bounds yields null, not an empty list, so callers must check for null.
		if (bounds.isEmpty()) return null;
		// One zone per bound, kept in the order BoundsFinder returns them.
		List<ProfitabilityZone> zones = new ArrayList<>(bounds.size());
		for (BoundsFinder.Bound bound : bounds) {
			ProfitabilityZone zone = new ProfitabilityZone();
			zone.setBounds(bound.getLeft(), bound.getRight());
			// A single NaN extreme discards every zone built so far. Callers get null, never a
			// partial list.
			if (Double.isNaN(bound.getExtreme())) return null;
			zone.setExtremeCost(costFromGainValue(bound.getExtreme()));
			zones.add(zone);
		}
		return zones;
	}


	/**
	 * Get a {@link com.cylania.trade.model.Cost} from a given gain value.
	 *
	 * @param gainValue The gain value.
	 * @return The matching cost.
	 */
	public static Cost costFromGainValue(double gainValue) {
		// Values NumberUtil.isZero accepts are checked before the sign tests, so a tiny negative
		// gain is not reported as a loss.
		if (NumberUtil.isZero(gainValue)) return Cost.ZERO;
		// Infinities are matched before the sign tests so they map to the infinite constants
		// rather than loss or gain of an infinite amount.
		if (gainValue == Double.NEGATIVE_INFINITY) {
			return Cost.INFINITE_LOSS;
		} else if (gainValue == Double.POSITIVE_INFINITY) {
			return Cost.INFINITE_GAIN;
		} else if (gainValue < 0) {
			// Loss takes the positive magnitude: a gain of -12.5 becomes loss(12.5).
			return Cost.loss(-gainValue);
		} else {
			return Cost.gain(gainValue);
		}
	}
}
