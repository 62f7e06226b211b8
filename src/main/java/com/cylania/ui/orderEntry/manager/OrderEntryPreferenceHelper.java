/*
 * Supplies order-entry defaults (time in force, order type, quantities, ideal days to expiration,
 * and bracket profit-target and stop-loss percentages) by reading the trading preferences held by
 * the app session. Preferences are fetched from the session on every call, so a change there is
 * seen by the next lookup. When the session has no preferences, the getters fall back to fixed
 * values such as DAY, LIMIT, Quantity.ONE or 15 days. Futures securities override the stored time
 * in force and option quantity. Bracket percentages fall back to option or underlying defaults
 * whenever no bracket preference applies to the asset type.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;
import com.cylania.preference.trading.BracketOrderPreferences;
import com.cylania.preference.trading.TradingPreferences;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.util.OptionUtil;

import dagger.Reusable;

import java.util.function.Function;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.Quantity;

@Reusable
public class OrderEntryPreferenceHelper {
	private final AppSession appSession;

	@Inject
	public OrderEntryPreferenceHelper(AppSession appSession) {
		this.appSession = appSession;
	}

	private TradingPreferences getTradingPreferences() {
		return appSession.getTradingPreferences();
	}

	private boolean hasTradingPreferences() {
		return null != getTradingPreferences();
	}

	/**
	 * Shared null check: when the session has no preferences, defaultValue is returned without
	 * calling getter, so getter is never handed null.
	 */
	private <T> T withTradingPreference(Function<TradingPreferences, T> getter, T defaultValue) {
		var tradingPreferences = getTradingPreferences();
		if (null == tradingPreferences) {
			return defaultValue;
		}
		return getter.apply(tradingPreferences);
	}

	/**
	 * Futures short-circuit to DAY before preferences are consulted, so a futures security gets
	 * DAY whatever default is stored. A null security skips the futures check and takes the stored
	 * preference, or DAY when there is none.
	 */
	private TimeInForce getTimeInForce(Security security, Function<TradingPreferences, TimeInForce> getter) {
		if (null != security && security.getAssetType().isFutures()) {
			return TimeInForce.DAY;
		}
		return withTradingPreference(getter, TimeInForce.DAY);
	}

	public TimeInForce getDefaultOrderTimeInForce(Security security) {
		return getTimeInForce(security, TradingPreferences::getDefaultOrderTimeInForce);
	}

	public TimeInForce getDefaultBracketOrderTimeInForce(Security security) {
		return getTimeInForce(security, TradingPreferences::getDefaultBracketOrderTimeInForce);
	}

	public OrderType getDefaultOrderType() {
		return withTradingPreference(TradingPreferences::getDefaultOrderType, OrderType.LIMIT);
	}

	/**
	 * With no preferences the answer is ONE even for futures. With preferences, a futures security
	 * takes the futures quantity instead of the option quantity.
	 */
	public Quantity getDefaultOptionQuantity(Security security) {
		if(!hasTradingPreferences()) return Quantity.ONE;
		if (security.getAssetType().isFutures()) {
			return getDefaultFuturesQuantity();
		}
		return getTradingPreferences().getDefaultOptionOrderQuantity();
	}

	public Quantity getDefaultStockOrderQuantity() {
		return withTradingPreference(
				TradingPreferences::getDefaultStockOrderQuantity,
				OptionUtil.DEFAULT_MULTIPLIER_QUANTITY);
	}

	public Quantity getDefaultFuturesQuantity() {
		if(!hasTradingPreferences()) return Quantity.ONE;
		return getTradingPreferences().getDefaultFutureOrderQuantity();
	}

	/**
	 * 15 days is the fallback when the session has no preferences.
	 */
	public int getIdealDaysToExpiration() {
		var tradingPreferences = getTradingPreferences();
		if (null == tradingPreferences) {
			return 15;
		}
		return tradingPreferences.getIdealDaysToExpiration();
	}

	/**
	 * Option and futures-option types share the option bracket preference. A null type, a type
	 * outside these cases, and missing preferences all return null, which the profit and loss
	 * getters below treat as a signal to use the defaults.
	 */
	public BracketOrderPreferences getBracketOrderPreferenceFor(AssetType assetType) {
		var tradingPreferences = getTradingPreferences();
		if (null == tradingPreferences || null == assetType) {
			return null;
		}

		return switch(assetType) {
			case FUTURES_OPTION, OPTION -> tradingPreferences.getBracketOrderOption();
			case FUTURES		-> tradingPreferences.getBracketOrderFutures();
			case STOCK			-> tradingPreferences.getBracketOrderStock();
			default             -> null;
		};
	}

	/**
	 * Falls back to the option or underlying default whenever no bracket preference exists for
	 * this asset type, including when the session has no preferences.
	 */
	public Percent getProfitTargetPercentFor(AssetType assetType) {
		BracketOrderPreferences bracketPref = getBracketOrderPreferenceFor(assetType);
		return null == bracketPref? getDefaultProfitTargetPercentFor(assetType):
				bracketPref.getProfitTargetPercent();
	}

	public Percent getDefaultProfitTargetPercentFor(AssetType assetType) {
		// isOptionLike alone decides which default applies, so any option-like type gets the
		// option profit default.
		if (assetType.isOptionLike()) {
			return BracketOrderPreferences.DEFAULT_OPTION_PROFIT;
		}

		return BracketOrderPreferences.DEFAULT_UNDERLYING_PROFIT;
	}

	/**
	 * Same fallback rule as the profit target, but using the option or underlying loss defaults.
	 */
	public Percent getStopLossPercentFor(AssetType assetType) {
		BracketOrderPreferences bracketPref = getBracketOrderPreferenceFor(assetType);
		return null == bracketPref? getDefaultStopLossPercentFor(assetType):
				bracketPref.getStopLossPercent();
	}

	public Percent getDefaultStopLossPercentFor(AssetType assetType) {
		if (assetType.isOptionLike()) {
			return BracketOrderPreferences.DEFAULT_OPTION_LOSS;
		}

		return BracketOrderPreferences.DEFAULT_UNDERLYING_LOSS;
	}
}
