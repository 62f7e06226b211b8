/*
 * Prices a multi-leg order from per-leg quotes. calculate pairs each leg with its quote, then
 * derives natural, opposite and mid costs through calcCost. calcCost weights each leg's price by
 * its deliverable quantity over the order's quantity gcd and folds the results together by cost
 * effect. The three PriceGetter constants choose which quote price feeds that loop. The mid is
 * rounded to the price step and kept only if it lands strictly between natural and opposite, and
 * total and per-leg costs are added after that; notional market orders skip quotes and are priced
 * from the order's total cost alone.
 */
package com.cylania.service;

import com.cylania.orderEntry.model.OrderEntryPricing;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.PriceUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tasty.common.Quantity;
import tasty.common.util.Tuple;

public final class OrderEntryPricingService {

	private OrderEntryPricingService() {}

	/**
	 * Reads one leg's price from its quote; calcCost calls it once per leg, and a NaN result makes
	 * the whole cost null.
	 */
	public interface PriceGetter {
		double get(SecurityEntry leg, Quote quote);
	}

	public static final PriceGetter NAT = new PriceGetter() {
		@Override
		public double get(SecurityEntry leg, Quote quote) {
			return PriceUtil.getNaturalPrice(leg, quote);
		}
	};

	public static final PriceGetter MID = new PriceGetter() {
		@Override
		public double get(SecurityEntry leg, Quote quote) {
			return quote.getMidPrice();
		}
	};

	public static final PriceGetter OPPOSITE = new PriceGetter() {
		@Override
		public double get(SecurityEntry leg, Quote quote) {
			return PriceUtil.getOppositePrice(leg, quote);
		}
	};

	/**
	 * The order's deliverable quantity gcd is the divisor, so leg ratios are relative to the
	 * smallest common lot.
	 */
	public static Cost calcOrderCost(OrderEntry orderEntry, List<Tuple<SecurityEntry, Quote>> legTuples, PriceGetter priceGetter) {
		Quantity gcd = orderEntry.getDeliverableQuantityGcd();
		return calcCost(gcd, legTuples, priceGetter);
	}

	public static Cost calcCost(Quantity gcd, List<Tuple<SecurityEntry, Quote>> legTuples, PriceGetter priceGetter) {
		// Without a gcd there is no ratio to weight the legs by, so the cost is unknown (null)
		// rather than zero.
		if (!Quantity.isPresent(gcd)) { return null; }
		Cost cost = Cost.ZERO;
		for (Tuple<? extends SecurityEntry, Quote> tuple : legTuples) {
			SecurityEntry entry = tuple.getFirst();
			Quote quote = tuple.getSecond();
			double legPrice = priceGetter.get(entry, quote);
			if (Double.isNaN(legPrice)) { return null; }
			// Weights the leg price by its ratio: legs with quantities 2 and 4 and a gcd of 2 get
			// ratios 1 and 2, so a leg priced 1.50 contributes 3.00.
			double price = entry.getDeliverableQuantity().divide(gcd).toDouble() * legPrice;

			// a leg without a cost effect makes the order incalculable
			CostEffect costEffect = entry.getCostEffect();
			if (null == costEffect || costEffect == CostEffect.NO_COST) {
				return null;
			}
			if (Double.isNaN(price)) { return null; }
			// Each weighted price is folded into the running cost with that leg's cost effect; an
			// empty leg list returns Cost.ZERO.
			cost = cost.adjust(price, costEffect);
		}
		return cost;
	}

	/**
	 * the price you would pay to transact this order immediately
	 **/
	public static Cost calcOrderNaturalCost(OrderEntry orderEntry, List<Tuple<SecurityEntry, Quote>> legTuples) {
		return calcOrderCost(orderEntry, legTuples, NAT);
	}

	/**
	 * the price you would receive to transact this order immediately
	 **/
	public static Cost calcOrderOppositeCost(OrderEntry orderEntry, List<Tuple<SecurityEntry, Quote>> legTuples) {
		return calcOrderCost(orderEntry, legTuples, OPPOSITE);
	}

	/**
	 * the middle of this order: each legs mid price weighted by its ratio, rounded to the price step
	 **/
	public static Cost calcOrderMidCost(OrderEntry orderEntry, List<Tuple<SecurityEntry, Quote>> legTuples, PriceStepConfig priceStepConfig) {
		Cost cost = calcOrderCost(orderEntry, legTuples, MID);
		if (null == cost) { return null; }

		// A NO_COST result is returned as it is; any other result has its value snapped to the
		// price step, with isCredit passed to normalizeStep.
		if (cost.getEffect() == CostEffect.NO_COST) {
			return cost;
		} else {
			double rounded = priceStepConfig.normalizeStep(cost.getValue(), cost.isCredit());
			return Cost.create(rounded, cost.getEffect());
		}
	}

	/**
	 * Debit legs take the ask and other legs the bid, multiplied by the full deliverable quantity
	 * rather than by a gcd ratio; any NaN price gives null.
	 */
	public static Cost estimateTotalCostMarket(List<Tuple<SecurityEntry, Quote>> legTuples) {
		Cost cost = Cost.ZERO;
		for (Tuple<SecurityEntry, Quote> tuple : legTuples) {
			SecurityEntry leg = tuple.getFirst();
			Quote quote = tuple.getSecond();
			double price = leg.isDebit() ? quote.getAsk() : quote.getBid();
			if (Double.isNaN(price)) { return null; }
			double costValue = price * leg.getDeliverableQuantity().toDouble();

			cost = cost.adjust(costValue, leg.getCostEffect());
		}
		return cost;
	}

	public static Cost estimateTotalCost(OrderEntry orderEntry, List<Tuple<SecurityEntry, Quote>> legTuples, FuturesContractHelper.Wrapped futuresContractHelper, Cost mid) {
		int legCount = orderEntry.getLegs().size();
		// An order with no legs costs nothing, whatever its type and quotes.
		if (legCount <= 0) { return Cost.ZERO; }

		OrderType orderType = orderEntry.getOrderType();
		// Market-like orders are costed from live bid and ask; every other type goes through
		// OrderEntryUtil with the supplied mid.
		if (OrderType.isMarketLike(orderType) && orderType != OrderType.NOTIONAL_MARKET) {
			return estimateTotalCostMarket(legTuples);
		} else {
			return OrderEntryUtil.getTotalCost(orderEntry, futuresContractHelper, () -> mid);
		}
	}

	/**
	 * Every leg needs a non-null, loaded quote with a bid; only the bid is checked for NaN, and an
	 * empty list passes.
	 */
	public static boolean areRelevantQuotesLoaded(List<Tuple<SecurityEntry, Quote>> legTuples) {
		if (null == legTuples) { return false; }
		for (Tuple<SecurityEntry, Quote> tuple : legTuples) {
			Quote quote = tuple.getSecond();
			if (null == quote || !quote.isLoaded() || Double.isNaN(quote.getBid())) {
				return false;
			}
		}
		return true;
	}

	public static List<Tuple<SecurityEntry, Quote>> createLegQuoteTuples(List<? extends SecurityEntry> legs, Map<Security, Quote> quoteLookup) {
		List<Tuple<SecurityEntry, Quote>> legQuotes = new ArrayList<Tuple<SecurityEntry, Quote>>(legs.size());
		for (SecurityEntry leg : legs) {
			Quote quote = quoteLookup.get(leg.getSecurity());
			// One missing quote aborts the whole list, which calculate then reports as null rather
			// than INCALCULABLE.
			if (null == quote) { return null; }
			legQuotes.add(new Tuple<SecurityEntry, Quote>(leg, quote));
		}
		return legQuotes;
	}

	public static OrderEntryPricing calculate(OrderEntry orderEntry, Map<Security, Quote> quoteLookup, PriceStepConfig priceStepConfig, FuturesContractHelper.Wrapped futuresContractHelper) {
		// Notional market orders are priced before the quote lookup, so they need no quotes at
		// all.
		if (OrderType.NOTIONAL_MARKET == orderEntry.getOrderType()) {
			return calculateNotionalMarketPricing(orderEntry, priceStepConfig);
		}
		List<Tuple<SecurityEntry, Quote>> legQuotes = createLegQuoteTuples(orderEntry.getLegs(), quoteLookup);
		if (null == legQuotes) { return null; }
		// Quotes that exist but are not loaded give INCALCULABLE, unlike missing quotes, which
		// give null.
		if (!areRelevantQuotesLoaded(legQuotes)) {
			return OrderEntryPricing.INCALCULABLE;
		}

		Cost natural = calcOrderNaturalCost(orderEntry, legQuotes);
		Cost opposite = calcOrderOppositeCost(orderEntry, legQuotes);
		// Either side is null when some leg's price is NaN or its cost effect is null or NO_COST.
		if (null == natural || null == opposite) {
			return OrderEntryPricing.INCALCULABLE;
		}

		// totally broken quotes check
		if (natural.isZero() && opposite.isZero()) {
			return OrderEntryPricing.INCALCULABLE;
		}

		// if either natural or opposite is 0 then set it to one tick to avoid 0 price
		if (natural.isZero()) {
			natural = Cost.create(priceStepConfig.getStep(), opposite.getEffect());
		}
		if (opposite.isZero()) {
			opposite = Cost.create(priceStepConfig.getStep(), natural.getEffect());
		}

		// This is computed after the zero fix-ups, so the between check compares it against the
		// adjusted natural and opposite.
		Cost roundedMid = calcOrderMidCost(orderEntry, legQuotes, priceStepConfig);

		// ensure that the mid is actually between nat and opp. if not then fall back to the unrounded mid
		Cost mid = isMidBetweenNatAndOpposite(roundedMid, natural, opposite) ? roundedMid : calcOrderCost(orderEntry, legQuotes, MID);

		// The chosen mid, rounded or not, is what a non-market total is based on.
		Cost total = estimateTotalCost(orderEntry, legQuotes, futuresContractHelper, mid);
		List<Tuple<Security, Cost>> legCosts = calcLegCosts(legQuotes);
		boolean isTheoreticalMid = isTheoreticalMid(legQuotes);
		return new OrderEntryPricing(mid, natural, opposite, total, legCosts, priceStepConfig, isTheoreticalMid);
	}

	/**
	 * @return whether the rounded mid lies strictly between nat and opposite, always true when their effects differ
	 **/
	static boolean isMidBetweenNatAndOpposite(Cost roundedMidCost, Cost naturalCost, Cost oppositeCost) {
		if (naturalCost.getEffect() != oppositeCost.getEffect()) { return true; }
		double nat = naturalCost.getValue();
		double opp = oppositeCost.getValue();
		double roundedMid = roundedMidCost.getValue();

		// The check is strict on both sides and works in either order: with natural 2.00 and
		// opposite 1.80, a mid of 1.90 passes but 1.80 and 2.00 fail, so the unrounded mid is used
		// instead.
		return nat > opp && roundedMid < nat && roundedMid > opp
				|| opp > nat && roundedMid < opp && roundedMid > nat;
	}

	@SuppressWarnings("null")
	private static OrderEntryPricing calculateNotionalMarketPricing(OrderEntry orderEntry, PriceStepConfig priceStepConfig) {
		// The total comes from the order alone through the two-argument OrderEntryUtil overload,
		// with no quotes involved.
		Cost total = OrderEntryUtil.getTotalCost(orderEntry, null);
		if (null == total) { return OrderEntryPricing.INCALCULABLE; }

		Security underlyingSecurity = orderEntry.getUnderlyingSecurity();
		if (null == underlyingSecurity) { return OrderEntryPricing.INCALCULABLE; }

		// notional market orders have no mid, natural or opposite price
		Cost nullCost = null;
		// The single leg cost pairs the underlying security with the total; the null prices are
		// why the null warning is suppressed.
		return new OrderEntryPricing(nullCost, nullCost, nullCost, total, Collections.singletonList(new Tuple<Security, Cost>(underlyingSecurity, total)), priceStepConfig, false);
	}

	/**
	 * True as soon as any leg's option quote reports a theoretical mid; other quote types never
	 * set it.
	 */
	public static boolean isTheoreticalMid(List<Tuple<SecurityEntry, Quote>> legQuotes) {
		for (Tuple<SecurityEntry, Quote> legQuote : legQuotes) {
			Quote quote = legQuote.getSecond();
			if (quote instanceof OptionQuote && ((OptionQuote) quote).isTheoreticalMid()) {
				return true;
			}
		}
		return false;
	}

	public static List<Tuple<Security, Cost>> calcLegCosts(List<Tuple<SecurityEntry, Quote>> legQuotes) {
		List<Tuple<Security, Cost>> legCosts = new ArrayList<>(legQuotes.size());
		for (Tuple<SecurityEntry, Quote> legTuple : legQuotes) {
			SecurityEntry leg = legTuple.getFirst();
			Quote quote = legTuple.getSecond();
			// A NaN mid-or-last leaves that leg's cost null but keeps its entry, so the list holds
			// one entry per leg, in leg order.
			double price = quote.getMidOrLast();
			Cost cost = Double.isNaN(price) ? null : Cost.create(price, leg.getCostEffect());
			legCosts.add(new Tuple<Security, Cost>(leg.getSecurity(), cost));
		}
		return Collections.unmodifiableList(legCosts);
	}

}
