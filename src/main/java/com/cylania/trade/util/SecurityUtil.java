/*
 * Turns an option Security into pricing-model inputs and offers small lookups: its underlying,
 * whether a symbol is a listed index, and a display string. Each input builder fills an object the
 * caller supplies, with an overload that allocates one. Both builders reject securities that are
 * not option-like.
 */
package com.cylania.trade.util;

import com.cylania.pricing.BlackScholes;
import com.cylania.pricing.PricingUtil;
import com.cylania.trade.model.Security;
import com.tastyworks.optiontheoretical.OptionPricingInputs;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tasty.common.util.StringUtil;

public enum SecurityUtil {
	$;
	
	public static OptionPricingInputs asOptionPricingInputs(Security security, long now) {
		OptionPricingInputs input = new OptionPricingInputs();
		asOptionPricingInputs(input, security, now);
		return input;
	}

	/**
	 * Only the call flag, strike, time and interest rate are written; other fields of input keep
	 * their values. Time is days to expiration at now, converted to a fraction of a year, and the
	 * rate comes from INTEREST_RATE_PERCENT.
	 */
	public static void asOptionPricingInputs(OptionPricingInputs input, Security security, long now) {
		if(!security.getAssetType().isOptionLike()) {
			throw new IllegalArgumentException(security + " must be of type Option to use OptionPricingMathModel");
		}
		input.isCall = security.isCall();
		input.strikePrice = security.getStrikePrice();
		input.time = OptionUtil.daysInFractionOfYear(OptionUtil.daysToExpiration(security, now));
		input.interestRate = PricingUtil.INTEREST_RATE_PERCENT;
	}
	@Deprecated // TODO Remove
	public static BlackScholes.Input asBlackScholesInput(Security security, long now) {
		BlackScholes.Input input = new BlackScholes.Input();
		asBlackScholesInput(input, security, now);
		return input;
	}
	@Deprecated // TODO Remove
	public static void asBlackScholesInput(BlackScholes.Input input, Security security, long now) {
		if(!security.getAssetType().isOptionLike()) {
			throw new IllegalArgumentException(security + " must be of type Option to use BlackScholes");
		}
		input.daysToExpiration = OptionUtil.daysToExpiration(security, now);
		input.interestRate = PricingUtil.INTEREST_RATE;
		input.isCall = security.getCallOrPut().isCall();
		input.strikePrice = security.getStrikePrice();
	}
	
	public static Security getUnderlyingSecurity(Security security) {
		if(null == security) {
			return null;
		}
		return security.getUnderlyingSecurity();
	}

	private static final Set<String> INDEX_SYMBOLS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			"SPX", // S&P500 Index
			"NDX", // Nasdaq 100 Index
			"RUT", // Russell 2000 Index
			"XSP", // Mini S&P 500
			"OEX", // S&P 100 Index
			"XEO", // S&P 100 Index (XEO)
			"VIX",
			"RVX", // Russell Volatility Index
			"DJI", // Dow Jones Industrial Average
			"DJX", // Dow Jones 1/100 Value
			"MNX", // Nasdaq 100 Mini Index (MNX)
			"SPIKE"
	)));
	
	/**
	 * Matching against the fixed set is exact and case-sensitive; symbols that
	 * StringUtil.isPresent rejects return false.
	 */
	public static boolean isIndexSymbol(String symbol) {
		if(!StringUtil.isPresent(symbol)) {
			return false;
		}
		return INDEX_SYMBOLS.contains(symbol);
	}
	
	/**
	 * Null shows as "--". Options and futures options are formatted by OptionSymbolUtil, and every
	 * other type shows its raw symbol.
	 */
	public static String humanize(Security security) {
		if(null == security) {
			return "--";
		}
		switch(security.getAssetType()) {
			case OPTION:
			case FUTURES_OPTION:
				return OptionSymbolUtil.humanize(security);
		default:
			return security.getSymbol();
		}
	}
}
