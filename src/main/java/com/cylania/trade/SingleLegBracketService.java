/*
 * Computes profit-target and stop-loss prices for a single-leg bracket from a profit percent and a
 * loss percent. The compute overloads each start from a held position, a filled order status or a
 * pending order entry. Each checks that its source is a lone opening leg and reduces it to an open
 * cost per unit, an optional current value and a deliverable quantity. Those values flow into
 * computeByPercent, which picks the long or short branch from the open cost's debit or credit side
 * and hands the resulting prices to BracketResult.create.
 */
package com.cylania.trade;

import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;

import java.util.List;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Single constant with every method static, so callers never need an instance.
 */
public enum SingleLegBracketService {
	$;

	public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, PositionEntry positionEntry) {
		return compute(cappedProfit, minLoss, priceStepConfig, positionEntry, null);
	}

	public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, PositionEntry positionEntry,
							OrderEntry stopLossEntry) {
		// The bracket quantity is the deliverable quantity times the notional multiplier, and the
		// position's own current value and cost per quantity supply both prices.
		Quantity deliverableQuantityGcd = positionEntry.getDeliverableQuantity().multiply(positionEntry.getNotionalMultiplier());
		return computeByPercent(cappedProfit, minLoss, positionEntry.getCurrentValuePerQuantity(), positionEntry.getCostPerQuantity(),
				deliverableQuantityGcd, priceStepConfig, stopLossEntry);
	}

	public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, OrderStatus orderStatus,
							Quantity notionalMultiplier) {
		return compute(cappedProfit, minLoss, priceStepConfig, orderStatus, notionalMultiplier, null);
	}

	public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, OrderStatus orderStatus,
							Quantity notionalMultiplier, OrderEntry stopLossEntry) {
		// Only a lone-leg status that is neither part of a complex order nor editable qualifies;
		// anything else returns null rather than BracketResult.NONE.
		if (orderStatus.getOrderStatusLegs().size() == 1 && !orderStatus.isPartOfComplexOrder() && !orderStatus.isEditable()) {
			ActionSecurityEntry leg = orderStatus.getFirstLeg();
			// A closing leg has nothing left to bracket.
			if (leg.isClose()) {
				return null;
			}
			// The leg must match a position held in the same account, of the same long or short
			// type, holding at least the leg's quantity; a position of 50 against a leg of 100
			// returns null.
			PositionEntry positionEntry = orderStatus.getAccount().getPosition().findPositionEntry(leg.getSecurity());
			if (null == positionEntry) {
				return null;
			}
			if (positionEntry.getPositionType() != leg.getPositionType()) {
				return null;
			}
			if (positionEntry.getQuantity().isLessThan(leg.getQuantity())) {
				return null;
			}
			// Prices the bracket from the status's average fill cost rather than the position's
			// cost, while the current value still comes from the position.
			return computeByPercent(cappedProfit, minLoss, positionEntry.getCurrentValuePerQuantity(),
					orderStatus.getAverageFillCost(), orderStatus.getDeliverableQuantityGcd().multiply(notionalMultiplier), priceStepConfig, stopLossEntry);
		}
		return null;
	}

	public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, OrderEntry orderEntry,
										Quantity notionalMultiplier) {
		return compute(cappedProfit, minLoss, priceStepConfig, orderEntry, notionalMultiplier, null);
	}

	public static BracketResult compute(Percent cappedProfit, Percent minLoss, PriceStepConfig priceStepConfig, OrderEntry orderEntry,
										Quantity notionalMultiplier, OrderEntry stopLossEntry) {
		// A pending order must contain exactly one opening leg; two opening legs, or none, return
		// null.
		if(OrderEntryUtil.isEmpty(orderEntry)) {
			return null;
		}
		List<OrderEntryLeg> openingEntries = SecurityEntriesUtil.getOpeningEntries(orderEntry.getLegs());
		if(openingEntries.size() != 1) {
			return null;
		}
		// Current value is passed as null, so neither limit is clamped against the market, and the
		// open cost comes from the order's own price via getOpeningCost.
		return computeByPercent(cappedProfit, minLoss, null, getOpeningCost(orderEntry),
				orderEntry.getDeliverableQuantityGcd().multiply(notionalMultiplier), priceStepConfig, stopLossEntry);
	}

	/**
	 * Percent-only path: NaN stop prices and isStopLimit false make the trigger and the limit both
	 * equal the computed loss limit.
	 */
	public static BracketResult computeByPercent(Percent profitPercent, Percent stopLossPercent, PriceStepConfig priceStepConfig,
												 Cost currentValuePerGcd, Cost openCostPerGcd, Quantity deliverableQuantityGcd) {
		return computeByPercent(profitPercent, stopLossPercent, priceStepConfig, currentValuePerGcd, openCostPerGcd,
								deliverableQuantityGcd, Double.NaN, Double.NaN, false);
	}

	public static BracketResult computeByPercent(Percent profitPercent, Percent stopLossPercent, Cost currentValuePerGcd, Cost openCostPerGcd,
												 Quantity deliverableQuantityGcd, PriceStepConfig priceStepConfig, OrderEntry stopLossEntry) {
		// With a stop-loss order present, its limit price, trigger price and stop-limit flag are
		// carried into the bracket.
		if (OrderEntryUtil.isEmpty(stopLossEntry)) {
			return computeByPercent(profitPercent, stopLossPercent, priceStepConfig, currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd);
		}
		return computeByPercent(profitPercent, stopLossPercent, priceStepConfig, currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd,
				stopLossEntry.getLimitPrice(), stopLossEntry.getStopTriggerPrice(), OrderEntryUtil.isStopLimit(stopLossEntry));
	}

	/**
	 * Both percents and a nonzero finite open cost are required, otherwise the result is
	 * BracketResult.NONE; stopLossTrigger is used only when isStopLimit is set, and the limit is
	 * always the computed loss limit.
	 */
	public static BracketResult computeByPercent(Percent profitPercent, Percent stopLossPercent, PriceStepConfig priceStepConfig,
												  Cost currentValuePerGcd, Cost openCostPerGcd, Quantity deliverableQuantityGcd, double stopLossLimit,
												  double stopLossTrigger, boolean isStopLimit) {
		if(isValid(openCostPerGcd) && null != stopLossPercent && null != profitPercent) {
			// The current value must sit on the opposite cost side of the open cost, so a debit
			// open is valued as a credit to close; a current value on the same side throws.
			if(null != currentValuePerGcd && currentValuePerGcd.getEffect().getOpposite() != openCostPerGcd.getEffect()) {
				throw new IllegalArgumentException("CurrentValue effect should be opposite of openCost effect");
			}
			Cost openOpposite = openCostPerGcd.getOpposite();
			// Long branch: the profit and loss limits are both scaled from the open cost flipped
			// to its closing side, falling back to that unscaled price when a ratio is invalid.
			if(openCostPerGcd.isDebit()) { // Going long
				Percent profitRatio = profitPercent.toIncreaseFactor();
				Cost openLimit = profitRatio.isValid() ? openOpposite.multiply(profitRatio) : openOpposite;
				// With a current value, CloseAtProfitPercentService.getMaxProfit chooses between
				// the target and the current value.
				Cost profitLimit = null == currentValuePerGcd ? openLimit
						: CloseAtProfitPercentService.getMaxProfit(openLimit, currentValuePerGcd);
				Percent lossRatio = stopLossPercent.toOpposite();
				double lossRatioLimit = lossRatio.isValid() ? openOpposite.multiply(lossRatio).getValue() : openOpposite.getValue();
				// The long stop never sits above the current value: a ratio limit of 8.0 against a
				// current value of 7.5 gives 7.5.
				double lossLimit = null == currentValuePerGcd ? lossRatioLimit : Math.min(lossRatioLimit, currentValuePerGcd.getValue());
				// With a stop-limit order the given trigger is kept and only the limit is
				// computed; otherwise the trigger and the limit are both the loss limit.
				return BracketResult.create(priceStepConfig, profitLimit, isStopLimit ? stopLossTrigger : lossLimit, lossLimit, isStopLimit,
						currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd);
			}
			// Short branch mirrors the long one with the ratios swapped: the profit uses the
			// opposite percent and the loss uses the increase factor.
			if(openCostPerGcd.isCredit()) { // Going short
				Percent profitRatio = profitPercent.toOpposite();
				// An invalid profit ratio with a decimal below 1 falls back to the unscaled
				// closing price.
				Cost openLimit = profitRatio.isValid() ? openOpposite.multiply(profitRatio)
						: (profitPercent.getDecimal() < 1 ?
						openOpposite
						: Cost.create(priceStepConfig.getLowestPrice(), openOpposite.getEffect()) // a profit of 100% or more means the lowest price
				);
				Cost profitLimit = null == currentValuePerGcd ? openLimit
						: CloseAtProfitPercentService.getMaxProfit(openLimit, currentValuePerGcd);
				Percent lossRatio = stopLossPercent.toIncreaseFactor();
				double lossRatioLimit = lossRatio.isValid() ? openOpposite.multiply(lossRatio).getValue() : openOpposite.getValue();
				// The short stop never sits below the current value: a ratio limit of 12.0 against
				// a current value of 13.0 gives 13.0.
				double lossLimit = null == currentValuePerGcd ? lossRatioLimit : Math.max(lossRatioLimit, currentValuePerGcd.getValue());
				return BracketResult.create(priceStepConfig, profitLimit, isStopLimit ? stopLossTrigger : lossLimit, lossLimit, isStopLimit,
						currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd);
			}
			// Reached when the open cost passes isValid yet is neither debit nor credit.
			throw new IllegalStateException("openCostPerGcd invalid: " + openCostPerGcd);
		}
		return BracketResult.NONE;
	}

	/**
	 * Skips the percent math and passes caller-chosen prices straight to BracketResult.create.
	 */
	public static BracketResult computeByPrice(Cost profitLimitPrice, double stopLossTrigger, double stopLossLimit, boolean isStopLimit,
											   PriceStepConfig priceStepConfig, Cost currentValuePerGcd, Cost openCostPerGcd,
											   Quantity deliverableQuantityGcd) {
		return BracketResult.create(priceStepConfig, profitLimitPrice, stopLossTrigger, stopLossLimit, isStopLimit,
				currentValuePerGcd, openCostPerGcd, deliverableQuantityGcd);
	}

	/**
	 * Rejects null, zero and infinite costs, which leave no usable open price for the percent
	 * math.
	 */
	public static boolean isValid(Cost cost) {
		return null != cost && !cost.isZero() && !cost.isInfinite();
	}
	/**
	 * A stop-market order opens at its trigger price and every other order type at its limit
	 * price, with the order's cost effect as the side.
	 */
	public static Cost getOpeningCost(OrderEntry orderEntry) {
		double openingPrice;
		if(orderEntry.getOrderType() == OrderType.STOP_MARKET) {
			openingPrice = orderEntry.getStopTriggerPrice();
		}
		else {
			openingPrice = orderEntry.getLimitPrice();
		}
		return Cost.create(openingPrice, orderEntry.getCostEffect());
	}
}
