/*
 * Lists asset kinds, each carrying a short code and a unit type, and groups them into fixed sets
 * that back the is...Like checks. parse maps text back to a kind by reading only its first
 * character.
 */
package com.cylania.trade.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

@JsType
public enum AssetType {
	/**
	 * Unit type is shared by groups: STOCK, INDEX and MUTUAL_FUND use one value, the option and
	 * futures kinds another, and the rest an empty string.
	 */
	STOCK("S", "sh"),
	OPTION("O", "co"),
	FUTURES("/",  "co"),
	FUTURES_OPTION("Z", "co"),
	INDEX("I", "sh"),
	BOND("B", ""),
	MUTUAL_FUND("F", "sh"),
	WARRANT("W", ""),
	UNITS("U",""),
	UNKNOWN("X",""),
	SPREAD("SPREAD", ""),
	INDICATOR("$", ""),
	CRYPTO("^",""),
	@Deprecated
	INITIAL_PUBLIC_OFFERING("IPO", ""),
	EQUITY_OFFERING("EO", ""),
	CURRENCY_PAIR("FX", ""),
	LIQUIDITY_POOL("LP", "");


	/**
	 * Only these four kinds count as actionable, so INDEX and CRYPTO are underlying-like but not
	 * actionable.
	 */
	public static final Set<AssetType> ACTIONABLE = Collections.unmodifiableSet(EnumSet.of(
			STOCK, OPTION, FUTURES, FUTURES_OPTION
	));

	private static final Set<AssetType> UNDERLYING_LIKE = Collections.unmodifiableSet(EnumSet.of(
			STOCK, FUTURES, INDEX, MUTUAL_FUND, BOND, WARRANT, UNITS, INDICATOR, CRYPTO
	));

	private static final Set<AssetType> OPTION_LIKE = Collections.unmodifiableSet(EnumSet.of(
			OPTION, FUTURES_OPTION
	));

	private static final Set<AssetType> STOCK_LIKE = Collections.unmodifiableSet(EnumSet.of(
			STOCK, WARRANT, EQUITY_OFFERING
	));

	/**
	 * Futures and futures options both count here, so isUnderlyingFutures is true in cases where
	 * isFutures is false.
	 */
	private static final Set<AssetType> UNDERLYING_FUTURES_LIKE = Collections.unmodifiableSet(EnumSet.of(
			FUTURES_OPTION, FUTURES
	));

	private final String shortCode;
	private final String unitType;

	AssetType(String shortCode, String unitType) {
		this.shortCode = shortCode;
		this.unitType = unitType;
	}

	public String getShortCode(){ return this.shortCode; }

	public boolean isBond() {
		return this == AssetType.BOND;
	}

	public boolean isStock() {
		return this == STOCK;
	}

	public boolean isOption() {
		return this == OPTION;
	}

	public boolean isFutures() {
		return this == FUTURES;
	}

	public boolean isFuturesOption() {
		return this == FUTURES_OPTION;
	}

	public boolean isWarrant() {
		return this == WARRANT;
	}

	public boolean isUnderlyingFutures() {
		return UNDERLYING_FUTURES_LIKE.contains(this);
	}

	public boolean isIndex() {
		return this == INDEX;
	}

	public String getUnitType() {
		return unitType;
	}

	public boolean isOptionLike() {
		return OPTION_LIKE.contains(this);
	}

	public boolean isStockLike() {
		return STOCK_LIKE.contains(this);
	}

	public boolean isUnderlyingLike() {
		return UNDERLYING_LIKE.contains(this);
	}

	public boolean isCrypto() {
		return this == CRYPTO;
	}

	public boolean isLiquidityPool() {
		return this == LIQUIDITY_POOL;
	}

	/**
	 * Convert the input from string to an AssetType
	 *
	 * @param str the string to convert
	 * @return the AssetType represented by that string
	 */
	public static AssetType parse(String str) {
		if(!StringUtil.isPresent(str)) {
			return null;
		}
		// Only the first character is read, so multi-character codes do not round-trip:
		// parse("SPREAD") gives STOCK, parse("FX") gives MUTUAL_FUND, 'E' also maps to STOCK, and
		// "$" or "X" give null.
		char c = str.charAt(0);
		switch (Character.toUpperCase(c)) {
			case 'S': return STOCK;
			case 'O': return OPTION;
			case '/': return FUTURES;
			case 'I': return INDEX;
			case 'Z': return FUTURES_OPTION;
			case 'F': return MUTUAL_FUND;
			case 'B': return BOND;
			case 'E': return STOCK;
			case 'W': return WARRANT;
			case '^': return CRYPTO;
			case 'U': return UNITS;
			default:
				return null;
		}
	}

}
