/*
 * Lists the order types a trade can use and groups them into fixed, read-only sets by security
 * kind, leg count and price behaviour, with helpers that test membership.
 */
package com.cylania.trade.model;

import static java.util.Collections.unmodifiableSet;

import java.util.EnumSet;
import java.util.Set;

import jsinterop.annotations.JsType;

@JsType
public enum OrderType{
	
	MARKET,
	
	LIMIT,
	MARKETABLE_LIMIT,
	NET_CREDIT,
	NET_DEBIT,
	
	STOP_MARKET,
	STOP_LIMIT,
	TRAIL_STOP_LIMIT,
	TRAIL_STOP_PERCENT,
	
	EXERCISE,
	
	NOTIONAL_MARKET;
	
	/**
	 * Each set is an EnumSet wrapped by unmodifiableSet, so these shared static constants cannot
	 * be changed through the returned reference.
	 */
	public static final Set<OrderType> SINGLE_LEG_CRYPTO = unmodifiableSet(EnumSet.of(LIMIT, MARKET, NOTIONAL_MARKET));
	public static final Set<OrderType> SINGLE_LEG_STOCK = unmodifiableSet(EnumSet.of(LIMIT, MARKET, STOP_LIMIT, STOP_MARKET));
	public static final Set<OrderType> SINGLE_LEG_OPTION = unmodifiableSet(EnumSet.of(LIMIT, MARKET, STOP_LIMIT, STOP_MARKET));
	
	/**
	 * Multi-leg orders allow MARKET and STOP_LIMIT next to the net debit and net credit types, but
	 * not plain LIMIT.
	 */
	public static final Set<OrderType> MULTI_LEG = unmodifiableSet(EnumSet.of(NET_DEBIT, NET_CREDIT, MARKET, STOP_LIMIT));
	
	public static final Set<OrderType> LIMIT_ONLY = unmodifiableSet(EnumSet.of(NET_DEBIT, NET_CREDIT, LIMIT));
	
	/**
	 * STOP_LIMIT belongs to both LIMIT_LIKE and STOP_LIKE, so isLimitLike and isStopLike can both
	 * be true for one order type.
	 */
	public static final Set<OrderType> LIMIT_LIKE = unmodifiableSet(EnumSet.of(NET_DEBIT, NET_CREDIT, LIMIT, STOP_LIMIT));
	public static final Set<OrderType> STOP_LIKE = unmodifiableSet(EnumSet.of(STOP_LIMIT, STOP_MARKET));

	/**
	 * STOP_MARKET is both market-like and stop-like, while NO_PRICE_AT_ALL leaves it out.
	 */
	public static final Set<OrderType> MARKET_LIKE = unmodifiableSet(EnumSet.of(MARKET, STOP_MARKET, NOTIONAL_MARKET));
	
	public static final Set<OrderType> NO_PRICE_AT_ALL = unmodifiableSet(EnumSet.of(MARKET, NOTIONAL_MARKET));
	
	/**
	 * EnumSet.contains returns false for null, so a null order type gives false from each of these
	 * three helpers.
	 */
	public static boolean isLimitLike(OrderType orderType){
		return LIMIT_LIKE.contains(orderType);
	}

	public static boolean isStopLike(OrderType orderType){
		return STOP_LIKE.contains(orderType);
	}

	public static boolean isMarketLike(OrderType orderType){
		return MARKET_LIKE.contains(orderType);
	}

}
