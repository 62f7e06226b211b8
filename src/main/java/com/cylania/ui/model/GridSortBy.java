/*
 * Maps each grid sort option to the string stored in preferences, and parses a stored string back
 * to an option.
 */
package com.cylania.ui.model;

import java.util.Objects;

import tasty.common.util.StringUtil;

public enum GridSortBy {
	/**
	 * Has a null preference value, so a present string never matches it in the loop. It is
	 * returned only as the fallback.
	 */
	ORIGINAL(null),
	SYMBOL("quote.symbolClean"),
	CHANGE("quote.netChange"),
	CHANGE_PERCENT("quote.netChangePercent"),
	LAST("quote.last"),
	VOLATILITY_PERCENTILE("volatilityPercentile");

	private final String preferenceValue;

	GridSortBy(String preferenceValue) {
		this.preferenceValue = preferenceValue;
	}

	public String getPreferenceValue() {
		return preferenceValue;
	}

	/**
	 * For example, "quote.last" gives LAST, while an absent string or an unknown one such as
	 * "price" gives ORIGINAL.
	 */
	public static GridSortBy parseByPreferenceValue(String str) {
		if (!StringUtil.isPresent(str)) {
			return ORIGINAL;
		}
		for (GridSortBy gridSortBy : values()) {
			if (Objects.equals(gridSortBy.getPreferenceValue(), str)) {
				return gridSortBy;
			}
		}
		return ORIGINAL;
	}
}
