/*
 * Builds order entries from positions, order statuses, public orders and other entries, picks
 * their order type and leg actions, and computes totals and predicates over them. The closing
 * helpers take each leg's action from whether the position is long. The clone and order-status
 * paths flip actions through calculateAction or Action.getOpposite. For multi-leg entries,
 * orderTypeOfCost turns a cost effect into a net credit or net debit type. getTotalCost and
 * getTotalCostDetails share one formula, limit cost times deliverable quantity GCD times notional
 * multiplier, and both return zero for single-leg futures.
 */
package com.cylania.orderEntry.util;

import com.cylania.boule.BouleArray;
import com.cylania.orderEntry.model.FeeCalculation;
import com.cylania.orderEntry.model.StopTriggerDirection;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.NumericFindingMode;

import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

/**
 * Enum with the single constant $ that serves as a holder; every member is static and the only
 * state is the constants below.
 */
public enum OrderEntryUtil {
	$;

	/**
	 * Accepts "MKT", or digits and commas with at most one separator from '.', an apostrophe or a
	 * double quote. For example "1,234.50" matches and "1.2.3" does not.
	 */
	public static final Pattern ALLOWED_ORDER_ENTRY_PRICE = Pattern.compile("^(MKT|[\\d,]*[\\.'\"]?[\\d,]*)$");
	/**
	 * Fallback that yields no cost, so the two-argument getTotalCost returns null whenever the
	 * order has no limit cost.
	 */
	private static final Supplier<Cost> NULL_PROVIDER = () -> null;
	/**
	 * One shared instance returned by getTotalCostDetails for every single-leg futures entry.
	 */
	public static final TotalCostDetails ZERO_DETAILS = new TotalCostDetails(Cost.ZERO, Quantity.ZERO, Cost.ZERO);

	public static OrderEntryLeg createClosingLeg(PositionEntry positionEntry) {
		return createClosingLeg(positionEntry, positionEntry.getQuantity());
	}

	/**
	 * A long position is sold to close and a short one is bought to close; the quantity is passed
	 * through, so callers can close part of a position.
	 */
	public static OrderEntryLeg createClosingLeg(PositionEntry positionEntry, Quantity quantity) {
		OrderEntryLeg leg = new OrderEntryLeg(positionEntry.getSecurity());
		leg.setQuantity(quantity);
		leg.setAction(positionEntry.isLong() ? Action.SELL_TO_CLOSE : Action.BUY_TO_CLOSE);
		return leg;
	}

	/**
	 * The closing entry is always a LIMIT order over the whole position quantity; no limit price
	 * is set here.
	 */
	public static OrderEntry createClosing(PositionEntry positionEntry) {
		OrderEntry orderEntry = new OrderEntry();
		OrderEntryLeg leg = createClosingLeg(positionEntry);
		orderEntry.setOrderType(OrderType.LIMIT);
		orderEntry.getLegs().add(leg);
		return orderEntry;
	}

	public static void setOrderPriceFromCost(OrderEntry orderEntry, Cost cost) {
		// The order type is chosen from the cost's effect first, then the cost's value becomes the
		// limit price.
		orderEntry.setOrderType(orderTypeOfCost(cost, orderEntry, OrderType.LIMIT));
		orderEntry.setLimitPrice(cost.getValue());
	}

	/** Uses the limit order type as the default order type. */
	@Deprecated
	public static OrderType orderTypeOfCost(Cost cost, OrderEntry orderEntry) {
		return orderTypeOfCost(cost, orderEntry, OrderType.LIMIT);
	}

	/**
	 * the order type is determined by the cost when there are multiple legs. and calculate the order type of crypto
	 * for single leg orders
	 *
	 * @param defaultOrderType the default order type to use for single leg non crypto orders
	 */
	public static OrderType orderTypeOfCost(Cost cost, OrderEntry orderEntry, OrderType defaultOrderType) {
		// Single-leg entries ignore the cost. Crypto keeps its current type only if that type is
		// in SINGLE_LEG_CRYPTO and otherwise becomes MARKET, while non-crypto gets
		// defaultOrderType. Multi-leg entries map the effect, so a debit on a two-leg spread gives
		// NET_DEBIT.
		if (orderEntry.isSingleLeg()) {
			boolean isCrypto = SecurityEntriesUtil.isCrypto(orderEntry.getEntryLegs());

			if (isCrypto) {
				// keep a supported crypto order type, otherwise fall back to market
				boolean isCryptoOrderType = OrderType.SINGLE_LEG_CRYPTO.contains(orderEntry.getOrderType());

				return isCryptoOrderType
						? orderEntry.getOrderType()
						: OrderType.MARKET;
			} else {
				return defaultOrderType;
			}
		} else {
			switch (cost.getEffect()) {
				case CREDIT:
					return OrderType.NET_CREDIT;
				case DEBIT:
					return OrderType.NET_DEBIT;
				// A zero-cost multi-leg entry is treated as a credit.
				case NO_COST:
					return OrderType.NET_CREDIT;
				default:
					// Any effect not listed above ends here with an exception instead of a silent
					// default.
					throw new IllegalStateException("Unknown cost: " + cost);
			}
		}
	}

	public static OrderEntry createFromOrderStatus(OrderStatus orderStatus) {
		return createFromOrderStatus(orderStatus, false);
	}

	/**
	 * A null status gives null. Pricing and timing fields are copied, and legs keep the status
	 * order, with each action flipped by getOpposite when opposite is true.
	 */
	public static OrderEntry createFromOrderStatus(OrderStatus orderStatus, boolean opposite) {
		if (null == orderStatus) {
			return null;
		}
		OrderEntry orderEntry = new OrderEntry();
		orderEntry.setLimitPrice(orderStatus.getLimitPrice());
		orderEntry.setTimeInForce(orderStatus.getTimeInForce());
		orderEntry.setGoodTilCanceledAt(orderStatus.getGoodTilCanceledAt());
		orderEntry.setStopTriggerPrice(orderStatus.getStopTriggerPrice());
		orderEntry.setNotionalValue(orderStatus.getNotionalValue());
		orderEntry.setPriceEffectOverride(orderStatus.getPriceEffectOverride());

		for (OrderStatusLeg orderStatusLeg : orderStatus.getOrderStatusLegs()) {
			OrderEntryLeg leg = new OrderEntryLeg(orderStatusLeg.getSecurity());
			Action action = orderStatusLeg.getAction();
			leg.setAction(opposite
					? action.getOpposite()
					: action);
			leg.setQuantity(orderStatusLeg.getQuantity());
			orderEntry.getLegs().add(leg);
		}

		// Only a flipped, multi-leg, non-stop-limit order recomputes its type. The submitted cost
		// is reversed, so an original debit becomes a credit and gives NET_CREDIT. All other cases
		// copy the status order type unchanged.
		if (orderStatus.getOrderStatusLegs().size() > 1 && opposite && orderStatus.getOrderType() != OrderType.STOP_LIMIT) {
			Cost cost = orderStatus.getSubmittedCost().getOpposite();
			orderEntry.setOrderType(orderTypeOfCost(cost, orderEntry, OrderType.LIMIT));
		} else {
			orderEntry.setOrderType(orderStatus.getOrderType());
		}

		return orderEntry;
	}

	public static OrderEntry createFromPublicOrder(Order publicOrder) {
		OrderEntry orderEntry = new OrderEntry();
		orderEntry.setOrderType(publicOrder.getOrderType());
		// Math.abs keeps the limit price non-negative; time in force is always DAY here, and no
		// stop trigger price or price effect override is copied.
		orderEntry.setLimitPrice(Math.abs(publicOrder.getLimitPrice()));
		orderEntry.setTimeInForce(TimeInForce.DAY);
		orderEntry.setNotionalValue(publicOrder.getNotionalValue());
		for (ActionSecurityEntry orderLeg : publicOrder.getEntryLegs()) {
			OrderEntryLeg leg = new OrderEntryLeg(orderLeg.getSecurity());
			leg.setAction(orderLeg.getAction());
			leg.setQuantity(orderLeg.getQuantity());
			orderEntry.getLegs().add(leg);
		}
		return orderEntry;
	}

	public static OrderEntry clone(OrderEntry orderEntry) {
		return clone(orderEntry, false, false);
	}

	public static OrderEntry clone(OrderEntry orderEntry, boolean opposite) {
		return clone(orderEntry, opposite, false);
	}

	/**
	 * Each leg is rebuilt through the leg clone, so opposite and closing apply to every leg the
	 * same way. The order type is set only when the source has one, so otherwise the new entry
	 * keeps its own default.
	 */
	public static OrderEntry clone(OrderEntry orderEntry, boolean opposite, boolean closing) {
		OrderEntry clone = new OrderEntry();

		if (null != orderEntry.getOrderType()) clone.setOrderType(orderEntry.getOrderType());
		clone.setGoodTilCanceledAt(orderEntry.getGoodTilCanceledAt());
		clone.setLimitPrice(orderEntry.getLimitPrice());
		clone.setStrategyPlay(orderEntry.getStrategyPlay());
		clone.setTimeInForce(orderEntry.getTimeInForce());
		clone.setStopTriggerPrice(orderEntry.getStopTriggerPrice());
		clone.setNotionalValue(orderEntry.getNotionalValue());
		clone.setPriceEffectOverride(orderEntry.getPriceEffectOverride());

		BouleArray<OrderEntryLeg> cloneLegs = clone.getLegs();
		for (OrderEntryLeg leg : orderEntry.getLegs()) {
			OrderEntryLeg legClone = clone(leg, opposite, closing);
			cloneLegs.add(legClone);
		}
		return clone;
	}

	public static OrderEntryLeg clone(OrderEntryLeg leg) {
		return clone(leg, false, false);
	}

	public static OrderEntryLeg clone(OrderEntryLeg leg, boolean opposite, boolean closing) {
		OrderEntryLeg clone = new OrderEntryLeg(leg.getSecurity());
		clone.setAction(calculateAction(leg.getAction(), opposite, closing));
		clone.setQuantity(leg.getQuantity());
		return clone;
	}

	/**
	 * Opposite with closing uses getOppositePositionEffect, and opposite alone uses getOpposite.
	 * Closing alone maps only the opening actions to their matching close, so BUY_TO_OPEN becomes
	 * BUY_TO_CLOSE. With neither flag the action is returned as given.
	 */
	public static Action calculateAction(Action action, boolean opposite, boolean closing) {
		if (opposite) {
			if (closing) {
				return action.getOppositePositionEffect();
			} else {
				return action.getOpposite();
			}
		} else if (closing) {
			switch (action) {
				case BUY_TO_OPEN:
					return Action.BUY_TO_CLOSE;
				case SELL_TO_OPEN:
					return Action.SELL_TO_CLOSE;
				default:
					return action;
			}
		} else {
			return action;
		}
	}

	public static boolean isEmpty(OrderEntry orderEntry) {
		return null == orderEntry || orderEntry.isEmpty();
	}

	/**
	 * If the order entry is single leg and its leg is underlying like
	 */
	public static boolean isSingleLegUnderlying(OrderEntry orderEntry) {
		// Null, empty or multi-leg entries are rejected before the first leg is read.
		if (isEmpty(orderEntry) || orderEntry.getLegs().size() > 1) {
			return false;
		}

		OrderEntryLeg leg = orderEntry.getFirstLeg();
		return leg.isUnderlyingLike();
	}

	/**
	 * If the order entry has exactly one leg and that leg is a stock
	 */
	public static boolean isSingleLegStock(OrderEntry orderEntry) {
		return !isEmpty(orderEntry) && orderEntry.getLegs().size() == 1
			&& orderEntry.getFirstLeg().getSecurity().getAssetType().isStock();
	}

	/**
	 * If the order entry has legs and every one of them is an equity option
	 */
	public static boolean isOptionsOrder(OrderEntry orderEntry) {
		if (isEmpty(orderEntry)) {
			return false;
		}
		// The first leg whose asset type is not an option ends the scan with false.
		for (OrderEntryLeg leg : orderEntry.getLegs()) {
			if (!leg.getSecurity().getAssetType().isOption()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If the order entry has more than one leg; false for null
	 */
	public static boolean isMultiLeg(OrderEntry orderEntry) {
		return null != orderEntry && orderEntry.getLegs().size() > 1;
	}

	/**
	 * Find a security that will create a non overlapping order entry. For each option leg this takes the strike
	 * right after the one closest to the leg's strike, in the expiration nearest to the lowest leg expiration, and
	 * returns the first such security that is not already part of the order entry.
	 */
	public static Security findNonOverlappingSecurity(OptionChain optionChain, OrderEntry orderEntry, OptionType type) {
		// Returns null when there are no option legs, or when every candidate is past the last
		// strike or already in the order. The type argument picks the call or put side whatever
		// the leg's own type is.
		List<OrderEntryLeg> optionLegs = SecurityEntriesUtil.getOptionEntries(orderEntry.getLegs());

		if (optionLegs.isEmpty()) {
			return null;
		}
		Date lowestExpirationDate = SecurityEntriesUtil.getLowestExpirationDate(optionLegs);
		OptionExpiration optionExpiration = optionChain.findNearestExpiration(lowestExpirationDate, NumericFindingMode.CLOSEST);
		for (OrderEntryLeg leg : optionLegs) {
			int index = optionExpiration.indexStrikeClosestTo(leg.getStrikePrice());
			// With strikes 100, 105 and 110 and a leg strike of 104, the closest index is 1 (105),
			// so the candidate is index 2 (110).
			index++;
			if (optionExpiration.getStrikes().size() <= index) {
				// we are at the end of strikes. No other strike to use
				continue;
			}
			OptionStrike strike = optionExpiration.getStrikes().get(index);
			Security security = type.isCall() ? strike.getCallSecurity() : strike.getPutSecurity();
			if (!SecurityEntriesUtil.contains(optionLegs, security)) {
				return security;
			}
		}
		return null;
	}

	public static StopTriggerDirection getStopTriggerDirection(Action action, double stopTriggerPrice, double lastPrice) {
		// Debit actions need the trigger at or above the last price and get UP, while credit
		// actions need it at or below and get DOWN. A buy with trigger 50 and last 48 has a
		// difference of 2 and gives UP. A sell with the same prices gives INVALID.
		double priceDifference = stopTriggerPrice - lastPrice;

		if (action.isDebit()) {
			if (priceDifference > 0 || NumberUtil.isZero(priceDifference)) {
				return StopTriggerDirection.UP;
			}
		} else {
			if (priceDifference < 0 || NumberUtil.isZero(priceDifference)) {
				return StopTriggerDirection.DOWN;
			}
		}
		return StopTriggerDirection.INVALID;
	}

	public static boolean isFuturesOptions(OrderEntry orderEntry) {
		if (isEmpty(orderEntry)) {
			return false;
		}
		// Unlike isOptionsOrder, a single futures option leg is enough to return true.
		for (OrderEntryLeg leg : orderEntry.getLegs()) {
			if (leg.getSecurity().getAssetType() == AssetType.FUTURES_OPTION) {
				return true;
			}
		}
		return false;
	}

	@JsMethod
	public static Cost calculateFeeAdjustedTotalCost(Cost totalCost, FeeCalculation feeCalculation) {
		// Returns null if either argument is missing; otherwise the total is adjusted by the fee
		// total.
		if (null != feeCalculation && null != totalCost) {
			return totalCost.adjust(feeCalculation.getTotalFees());
		}

		return null;
	}

	@JsMethod
	public static Cost getTotalCost(Order order, FuturesContractHelper futuresHelper) {
		return getTotalCost(order, futuresHelper, NULL_PROVIDER);
	}

	public static Cost getTotalCost(Order order, FuturesContractHelper futuresHelper, Supplier<Cost> limitCostFallback) {
		// Single-leg futures come first and return zero before notional or limit pricing is looked
		// at.
		if (order.isSingleLeg() && order.getFirstLeg().getAssetType().isFutures()) {
			// The total cost for single leg futures orders is zero.
			return Cost.ZERO;
		}

		if (order.getOrderType() == OrderType.NOTIONAL_MARKET) {
			if (!order.hasLegs()) {
				return Cost.ZERO;
			} else {
				// Notional market orders are priced at the notional value, with the effect taken
				// from the first leg.
				return Cost.create(order.getNotionalValue(), order.getFirstLeg().getCostEffect());
			}
		}

		Quantity notionalMultiplier = FuturesContractHelper.Base.getNotionalMultiplier(futuresHelper, order);
		Cost inputLimitCost = order.getLimitCost();
		// The fallback is consulted only when the order has no limit cost of its own; if it also
		// gives null, the method returns null.
		Cost limitCost = null == inputLimitCost
				? limitCostFallback.get()
				: inputLimitCost;

		if (null == limitCost) {
			// no limit cost available
			return null;
		}

		// A limit cost of 1.50 with a deliverable GCD of 10 and a multiplier of 100 gives 1.50 ×
		// 10 × 100 = 1,500.
		Cost total = limitCost.multiply(order.getDeliverableQuantityGcd()).multiply(notionalMultiplier);

		return total;
	}

	/**
	 * Immutable result holding the limit cost, the multiplier and their product, so callers can
	 * show how the total was formed.
	 */
	public static class TotalCostDetails {
		private final Cost limit;
		private final Quantity notionalMultiplier;
		private final Cost total;

		public TotalCostDetails(Cost limit, Quantity notionalMultiplier, Cost total) {
			this.limit = limit;
			this.notionalMultiplier = notionalMultiplier;
			this.total = total;
		}

		public Cost getLimit() {
			return limit;
		}

		public Quantity getNotionalMultiplier() {
			return notionalMultiplier;
		}

		public Cost getTotal() {
			return total;
		}

	}

	@JsMethod
	public static TotalCostDetails getTotalCostDetails(OrderEntry orderEntry, FuturesContractHelper futuresHelper) {
		// Same formula as getTotalCost, but with no notional market branch and no fallback. A
		// missing limit cost gives null.
		if (orderEntry.isSingleLeg() && orderEntry.getFirstLeg().getAssetType().isFutures()) {
			return ZERO_DETAILS;
		}
		Quantity notionalMultiplier = FuturesContractHelper.Base.getNotionalMultiplier(futuresHelper, orderEntry);
		Cost limitCost = orderEntry.getLimitCost();

		if (null == limitCost) {
			// no limit cost available
			return null;
		}

		Cost total = limitCost.multiply(orderEntry.getDeliverableQuantityGcd()).multiply(notionalMultiplier);

		return new TotalCostDetails(limitCost, notionalMultiplier, total);
	}
	public static boolean isStopLimit(Order order) {
		return order.getOrderType() == OrderType.STOP_LIMIT;
	}
}
