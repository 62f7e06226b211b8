/*
 * Holds an order's legs, total cost, quotes, positions and notional multiplier, and derives from
 * them the opening cost, per-unit opening price and expiration gains that the zoners read. The
 * constructor copies the entries, folds any order-chain realized gain into the total cost and
 * sorts the opening legs once. getOpeningTotalOrderCost strips the closing legs' cost from the
 * total, and every gain method passes that cost and the sorted legs to GainCalculator. The quote
 * and position methods read lookups for closing legs without null checks, so needsData and
 * cannotCalculate report the gaps that would make them throw.
 */
package com.cylania.profitability.calculation;

import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.pricing.GainCalculator;
import com.cylania.strategy.model.Strategy;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tasty.common.Quantity;

/**
 * Context object for zoning. Holds all the data needed to calculate zones.
 *
 */
public class ProfitabilityContext {
	private final StrategyPlay strategyPlay;
	/**
	 * Total for the whole order, already adjusted by orderChainRealizedGain when one is given.
	 */
	private final Cost totalCost;
	private final List<SecurityEntry> securityEntries;
	private final Map<Security, ? extends Quote> quoteLookup;
	private final Map<Security, PositionEntry> positionLookup;
		
	/**
	 * Opening legs only, kept in sorted order; the zoners read legs from this list by position.
	 */
	private final List<SecurityEntry> sortedOpeningLegs;
	private final Security underlyingSecurity;
	private final Quantity notionalMultiplier;
	
	private final Cost orderChainRealizedGain;
	private final boolean isCmeEventContract;
	
	/**
	 * Builds a context from an order entry with no realized gain, taking the total cost and
	 * notional multiplier through the futures helper.
	 */
	public static ProfitabilityContext create(OrderEntry orderEntry, Map<Security, ? extends Quote> quoteLookup, Map<Security, PositionEntry> positionLookup, FuturesContractHelper.Wrapped futuresHelper) {
		return new ProfitabilityContext(
				orderEntry.getStrategyPlay(),
				OrderEntryUtil.getTotalCost(orderEntry, futuresHelper),
				orderEntry.getLegs(), 
				quoteLookup, 
				positionLookup, 
				FuturesContractHelper.Base.getNotionalMultiplier(futuresHelper, orderEntry));
	}
	
	public static ProfitabilityContext create(OrderEntry orderEntry, Map<Security, ? extends Quote> quoteLookup, Map<Security, PositionEntry> positionLookup, FuturesContractHelper.Wrapped futuresHelper, Cost orderChainRealizedGain) {
		return new ProfitabilityContext(
				orderEntry.getStrategyPlay(),
				OrderEntryUtil.getTotalCost(orderEntry, futuresHelper),
				orderEntry.getLegs() , 
				quoteLookup, 
				positionLookup, 
				FuturesContractHelper.Base.getNotionalMultiplier(futuresHelper, orderEntry),
				orderChainRealizedGain);
	}
	
	/**
	 * An order status supplies no play here, so the caller passes it.
	 */
	public static ProfitabilityContext create(OrderStatus orderStatus, StrategyPlay strategyPlay, Map<Security, ? extends Quote> quoteLookup, Map<Security, PositionEntry> positionLookup, FuturesContractHelper.Wrapped futuresHelper) {
		return new ProfitabilityContext(strategyPlay,
				OrderEntryUtil.getTotalCost(orderStatus, futuresHelper),
				orderStatus.getEntryLegs(), 
				quoteLookup, 
				positionLookup, 
				FuturesContractHelper.Base.getNotionalMultiplier(futuresHelper, orderStatus));
	}
	
	public ProfitabilityContext(StrategyPlay strategyPlay, Cost totalCost, List<? extends SecurityEntry> securityEntries, Map<Security, ? extends Quote> quoteLookup, Map<Security, PositionEntry> positionLookup, Quantity notionalMultiplier) {
		this(strategyPlay, totalCost, securityEntries, quoteLookup, positionLookup, notionalMultiplier, null);
	}		
	
	public ProfitabilityContext(StrategyPlay strategyPlay, Cost totalCost, List<? extends SecurityEntry> securityEntries, Map<Security, ? extends Quote> quoteLookup, Map<Security, PositionEntry> positionLookup, Quantity notionalMultiplier, Cost orderChainRealizedGain) {
		this.strategyPlay = strategyPlay;
		// The realized gain merged here flows into getOpeningTotalOrderCost and every gain built
		// on it.
		this.totalCost = Cost.nullSafeAdjust(totalCost, orderChainRealizedGain);
		// Copying keeps later changes to the caller's list out of this context.
		this.securityEntries = new ArrayList<>(securityEntries);
		this.quoteLookup = quoteLookup;
		this.positionLookup = positionLookup;
		this.notionalMultiplier = notionalMultiplier;
		this.orderChainRealizedGain = orderChainRealizedGain;
		
		this.sortedOpeningLegs = SecurityEntriesUtil.getOpeningEntries(this.securityEntries);
		// Sorts in place, and the zoners depend on this order when picking lower, middle and upper
		// legs.
		Collections.sort(sortedOpeningLegs);
		
		// Taken from the first entry; with no entries it is null, and cannotCalculate reports
		// true.
		this.underlyingSecurity = securityEntries.isEmpty() ? null : securityEntries.get(0).getSecurity().getUnderlyingSecurity();
		this.isCmeEventContract = FuturesContract.isCmeEventContract(underlyingSecurity);
	}	
	
	public List<SecurityEntry> getOpeningOrderLegs() {
		return sortedOpeningLegs;
	}
	
	/**
	 * Converts the opening cost into a per-unit price: a cost of 150 over quantity 1 and
	 * multiplier 100 gives 1.5. Double division turns a zero divisor into infinity or NaN rather
	 * than an exception.
	 */
	public double getOrderOpeningPrice() {
		return getOpeningTotalOrderCost().getValue() / getDeliverableQuantity().toDouble() / notionalMultiplier.toDouble();
	}
		
	public Quote getQuote(Security security) {
		return quoteLookup.get(security);
	}
	
	/**
	 * A closing leg without a position also counts, because the existing-position methods
	 * dereference that lookup.
	 */
	public boolean cannotCalculate() {
		return totalCost == null || securityEntries.isEmpty() || isMissingOpeningPosition();			
	}
	
	public boolean needsData() {
		// Only rolling orders are checked; a closing leg with no quote, or with a NaN mid/last,
		// leaves getQuoteClosingTotalCost unable to price it.
		if (SecurityEntriesUtil.isRolling(securityEntries)) {
			for (SecurityEntry securityEntry : securityEntries) {
				if (securityEntry.isClose()) {
					Quote q = quoteLookup.get(securityEntry.getSecurity());
					if (q == null || Double.isNaN(q.getMidOrLast())) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean isMissingOpeningPosition() {
		for (SecurityEntry securityEntry : securityEntries) {
			if (securityEntry.isClose() && !positionLookup.containsKey(securityEntry.getSecurity())) {
				return true;
			}
		}
		return false;
	}
	
	public StockQuote getUnderlyingQuote() {
		// The cast throws ClassCastException if the underlying's quote is another Quote type.
		return (StockQuote)getQuote(underlyingSecurity);
	}
	
	public Cost getOpeningTotalOrderCost() {
		// Adds the opposite of the closing cost; for an opening-only order this leaves the total
		// unchanged.
		return totalCost.adjust(getClosingTotalOrderCost().getOpposite());
	}
	
	public Cost getClosingTotalOrderCost() {
		// Opening-only orders close nothing, and closing-only orders attribute the whole total to
		// closing. Mixed orders price their closing legs from quotes.
		if (isOpeningOnly()) {
			return Cost.ZERO;
		}else if (isClosingOnly()){
			return totalCost;
		}
		
		return getQuoteClosingTotalCost();
	}
	
	public Cost getExistingPositionOpeningCostPerQuantity(Quantity quantity) {
		CostBuilder existingOpeningTotalCost = new CostBuilder();
		
		for (SecurityEntry securityEntry : securityEntries) {
			if (!securityEntry.isClose()) {
				continue;
			}			
			PositionEntry position = positionLookup.get(securityEntry.getSecurity());
			
			// No-cost or unpriced positions are skipped, so they add nothing instead of NaN.
			if (position.getCostEffect() == CostEffect.NO_COST || Double.isNaN(position.getAveragePrice())) {
				continue;
			}

			// Average price times notional multiplier, requested quantity and position multiplier:
			// 2.0 × 100 × 3 × 1 adds 600 with the position's cost effect.
			existingOpeningTotalCost.adjust(position.getAveragePrice() * notionalMultiplier.multiply(quantity).multiply(position.getMultiplier()).toDouble(), position.getCostEffect());
		}
		
		return existingOpeningTotalCost.toCost();
	}
	
	public Cost getExistingPositionOpeningTotalCost() {
		CostBuilder existingOpeningTotalCost = new CostBuilder();
		
		for (SecurityEntry securityEntry : securityEntries) {
			if (!securityEntry.isClose()) {
				continue;
			}			
			PositionEntry position = positionLookup.get(securityEntry.getSecurity());
			
			if (position.getCostEffect() == CostEffect.NO_COST || Double.isNaN(position.getAveragePrice())) {
				continue;
			}

			// Unlike the per-quantity variant, this scales by the position's own deliverable
			// quantity and leaves out its multiplier.
			existingOpeningTotalCost.adjust(position.getAveragePrice() * notionalMultiplier.multiply(position.getDeliverableQuantity()).toDouble(), position.getCostEffect());
		}
		
		return existingOpeningTotalCost.toCost();
	}
	
	private Cost getQuoteClosingTotalCost() {
		CostBuilder quoteClosingTotalCost = new CostBuilder();
		
		for (SecurityEntry securityEntry : securityEntries) {
			if (!securityEntry.isClose()) {
				continue;
			}			
			Quote quote = quoteLookup.get(securityEntry.getSecurity());
			// A leg closing 2 units at a mid of 1.25 adds 2.5, and NaN results are dropped so that
			// one unquoted leg does not turn the sum into NaN.
			double legClosingTotalValue = securityEntry.getDeliverableQuantity().toDouble() * quote.getMidOrLast();
			if (!Double.isNaN(legClosingTotalValue)) { 
				quoteClosingTotalCost.adjust(legClosingTotalValue, securityEntry.getCostEffect());
			}
		}
		
		return quoteClosingTotalCost.toCost();
	}
	
	public Cost getExpirationGainAt(double spotPrice) {
		// Only the sorted opening legs and the opening cost enter, so closing legs do not shift
		// the break-evens.
		return GainCalculator.calculate(sortedOpeningLegs, getOpeningTotalOrderCost(), spotPrice, notionalMultiplier);
	}
	
	/**
	 * Falls back to a finite spot when the net call, stock and futures quantity is zero.
	 */
	public Cost getExpirationGainAtInfinity(double fallbackSpotPrice) {
		Cost atInfinity = getExpirationGainAtInfinity();
		if (!atInfinity.isZero()) {
			return atInfinity;
		}else {
			return getExpirationGainAt(fallbackSpotPrice);
		}
	}
	
	public Cost getExpirationGainAtInfinity() {		
		double fullyAssignedQuantity = 0;
		for (SecurityEntry entry : sortedOpeningLegs) {
			// Puts are skipped because their payoff does not grow as spot rises. Long stock,
			// futures and calls add their deliverable quantity and short ones subtract it, so long
			// 1 call and short 2 calls nets -1, an unbounded loss.
			if (!entry.isStock() && !entry.isFutures() && !entry.isCall()) {
				continue;
			}
			
			int direction = entry.isLong() ? 1 : -1;
			fullyAssignedQuantity += (direction * entry.getDeliverableQuantity().toDouble()); 
		}
		
		if (fullyAssignedQuantity > 0) {			
			// Event contracts are bounded, so the fixed maximum per unit times the net quantity,
			// adjusted by the opening cost, replaces an infinite result.
			return isCmeEventContract ? FuturesContract.CME_EVENT_CONTRACT_MAX_PROFIT.multiply(fullyAssignedQuantity).adjust(getOpeningTotalOrderCost()) : Cost.INFINITE_GAIN;
		}else if (fullyAssignedQuantity < 0) {
			return isCmeEventContract ? FuturesContract.CME_EVENT_CONTRACT_MAX_LOSS.multiply(-fullyAssignedQuantity).adjust(getOpeningTotalOrderCost()) : Cost.INFINITE_LOSS;			
		}else {
			return Cost.ZERO;
		}
	}
	
	public boolean isOpeningOnly() {
		return SecurityEntriesUtil.isOpeningOnly(securityEntries);
	}
	
	public boolean isClosingOnly() {
		return SecurityEntriesUtil.isClosingOnly(securityEntries);
	}

	public Quantity getDeliverableQuantity() {
		return SecurityEntriesUtil.getDeliverableQuantityGcd(securityEntries);
	}
	
	public CostEffect getCostEffect() {
		return totalCost.getEffect();
	}
	
	public StrategyPlay getStrategyPlay() {
		return strategyPlay;
	}
	
	public Strategy getStrategy() {
		return null == strategyPlay ? null : strategyPlay.getStrategy();
	}
	
	public List<SecurityEntry> getClosingEntries(){
		return SecurityEntriesUtil.getClosingEntries(securityEntries);
	}
		
	@Deprecated
	public Cost getOrderChainRealizedGain() {
		return orderChainRealizedGain;
	}
}
