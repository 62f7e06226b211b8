/*
 * Holds one entry's theoretical price and derives its total value and opposite cost once, at
 * construction. The total is theoPrice × deliverable quantity × notional multiplier. For example,
 * 0.00004 × 100 gives 0.004, which is within TOTAL_VALUE_EPS and so becomes 0.
 */
package com.cylania.pricing;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.SecurityEntry;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public final class TheoPricingResult {

	public static final double TOTAL_VALUE_EPS = 0.005;

	private final double theoPrice;
	private final Quantity notionalQuantity;
	private final SecurityEntry securityEntry;
	private final double totalValue;
	private final Cost totalCost;

	public TheoPricingResult(final double theoPrice, final Quantity notionalMultiplier,
							 final SecurityEntry securityEntry) {
		this.theoPrice = theoPrice;
		this.securityEntry = securityEntry;
		this.notionalQuantity = securityEntry.getDeliverableQuantity().multiply(notionalMultiplier);
		totalValue = calcTotalValue();
		totalCost = TheoPricingInput.toOppositeCost(securityEntry, totalValue);
	}

	private double calcTotalValue() {
		final double value = theoPrice * notionalQuantity.toDouble();
		if (NumberUtil.isZero(value, TOTAL_VALUE_EPS)) return 0;
		return value;
	}

	public double getTheoPrice() {
		return theoPrice;
	}

	public double getTotalValue() {
		return totalValue;
	}

	public Cost getTotalCost() {
		return totalCost;
	}

	public Cost calculateNetChangeFromBaseNetLiq(Cost baseNetLiq) {
		return calculateNetLiqChange(baseNetLiq, totalCost);
	}

	/**
	 * Computes current minus previous by adding previous's opposite to current. A difference
	 * within 0.005 of zero becomes Cost.ZERO.
	 */
	public static Cost calculateNetLiqChange(final Cost previous, final Cost current) {
		Cost diff = previous.getOpposite().adjust(current);
		if (NumberUtil.isZero(diff.getValue(), TOTAL_VALUE_EPS)) {
			return Cost.ZERO;
		} else {
			return diff;
		}
	}

	/**
	 * The totals are computed even for an invalid price, so callers should check this method
	 * first.
	 */
	public boolean isValid() {
		return !Double.isNaN(theoPrice) && theoPrice >= 0;
	}

}
