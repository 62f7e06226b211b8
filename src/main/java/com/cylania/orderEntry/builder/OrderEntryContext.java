/*
 * Bundles what the strategy builders need to build an order: the strategy play, underlying quote,
 * option chain, preference helper, a distribution helper, the expirations to search and a target
 * expiration date. The shorter constructors fill in missing pieces and chain down to the full
 * constructor. When no expiration list is given, the chain's own expirations are used. When no
 * distribution helper is given, one is made from the quote and the target expiration. The derived
 * getters (tradability, default quantities, nearest expiration) read the underlying security and
 * preference helper.
 */
package com.cylania.orderEntry.builder;

import com.cylania.math.util.DistributionHelper;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirations;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.cylania.ui.orderEntry.util.TradableUtil;
import com.cylania.util.NumericFindingMode;

import java.util.Date;
import java.util.List;

import tasty.common.Quantity;

/**
 * Immutable holder, so one context can be passed to several builders and leg builders without
 * changing between them.
 */
public class OrderEntryContext {

	private final StrategyPlay strategyPlay;

	private final UnderlyingQuote underlyingQuote;
	private final OptionChain optionChain;
	private final DistributionHelper distributionHelper;
	private final OrderEntryPreferenceHelper preference;
	private final List<OptionExpiration> expirations;
	/**
	 * May be null when the context was built from a null target expiration.
	 */
	private final Date targetExpirationDate;

	/**
	 * optionChain must be non-null here, because its expirations are read before delegating.
	 */
	public OrderEntryContext(StrategyPlay strategyPlay, UnderlyingQuote underlyingQuote, OptionChain optionChain, OrderEntryPreferenceHelper preference, OptionExpiration targetExpiration) {
		this(strategyPlay, underlyingQuote, optionChain, preference, optionChain.getExpirations(), targetExpiration);
	}

	public OrderEntryContext(StrategyPlay strategyPlay, UnderlyingQuote underlyingQuote, OptionChain optionChain, OrderEntryPreferenceHelper preference, List<OptionExpiration> optionExpirations, OptionExpiration targetExpiration) {
		// A null targetExpiration still reaches the distribution helper factory, but the stored
		// target date becomes null instead of throwing.
		this(strategyPlay, underlyingQuote, optionChain, preference, DistributionHelper.withStockQuoteAndOptionExpiration(underlyingQuote, targetExpiration), optionExpirations, null == targetExpiration ? null : targetExpiration.getDate());
	}

	public OrderEntryContext(StrategyPlay strategyPlay, UnderlyingQuote underlyingQuote, OptionChain optionChain, OrderEntryPreferenceHelper preference, DistributionHelper distributionHelper, Date targetExpirationDate) {
		this(strategyPlay, underlyingQuote, optionChain, preference, distributionHelper, optionChain.getExpirations(), targetExpirationDate);
	}

	/**
	 * Full constructor; stores each argument as given, with no null checks or copies.
	 */
	public OrderEntryContext(
			StrategyPlay strategyPlay
			, UnderlyingQuote underlyingQuote
			, OptionChain optionChain
			, OrderEntryPreferenceHelper preference
			, DistributionHelper distributionHelper
			, List<OptionExpiration> expirations
			, Date targetExpirationDate) {

		this.strategyPlay = strategyPlay;
		this.underlyingQuote = underlyingQuote;
		this.optionChain = optionChain;
		this.distributionHelper = distributionHelper;
		this.preference = preference;
		this.expirations = expirations;
		this.targetExpirationDate = targetExpirationDate;
	}

	public StrategyPlay getStrategyPlay() {
		return strategyPlay;
	}

	public UnderlyingQuote getUnderlyingQuote() {
		return underlyingQuote;
	}

	public OptionChain getOptionChain() {
		return optionChain;
	}

	public Security getUnderlyingSecurity() {
		return getUnderlyingQuote().getSecurity();
	}

	public DistributionHelper getDistributionHelper() {
		return distributionHelper;
	}

	public OrderEntryPreferenceHelper getPreferenceHelper() {
		return preference;
	}

	public Date getTargetExpirationDate() {
		return targetExpirationDate;
	}

	public List<OptionExpiration> getExpirations() {
		return expirations;
	}

	/**
	 * Uses the date argument, not the stored targetExpirationDate field it shadows, and searches
	 * this context's expirations list, which may differ from the option chain's.
	 */
	public OptionExpiration findNearestExpiration(Date targetExpirationDate) {
		return OptionExpirations.findExpiration(expirations, targetExpirationDate, NumericFindingMode.CLOSEST);
	}

	public Quantity getDefaultOptionQuantity() {
		return getPreferenceHelper().getDefaultOptionQuantity(getUnderlyingSecurity());
	}

	/**
	 * False when TradableUtil marks the underlying as fake; StockBuilder then builds no order.
	 */
	public boolean isTradeable() {
		return !TradableUtil.isFakeUnderlying(getUnderlyingSecurity());
	}

	/**
	 * Futures underlyings use the futures quantity preference, and every other asset type uses the
	 * stock order quantity.
	 */
	public Quantity getDefaultUnderlyingQuantity() {
		boolean isFutures = getUnderlyingSecurity().getAssetType().isFutures();
		OrderEntryPreferenceHelper preferenceHelper = getPreferenceHelper();

		if (isFutures) {
			return preferenceHelper.getDefaultFuturesQuantity();
		}

		return preferenceHelper.getDefaultStockOrderQuantity();
	}
}
