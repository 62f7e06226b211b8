/*
 * Enumerates every concrete play the detectors can return, each tied to one Strategy category plus
 * optional position, option and reversible types. Every constant goes through the five-argument
 * constructor, which registers it with its Strategy through addPlay, so each category's list fills
 * in declaration order when this enum is first initialized; Strategy.getPlays and findPlay call
 * values() to force that. Fields a constant does not set stay null, and findPlay compares by
 * identity, so a null argument finds only plays that leave that field unset. The accessors are
 * exposed to JavaScript as JsInterop properties.
 */
package com.cylania.strategy.model;

import com.cylania.orderEntry.model.ReversibleType;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.PositionType;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType
public enum StrategyPlay
{
	// These first 2 are not actually strategies but they are included here because they are convenient to include in the list
	NONE("None", Strategy.NONE, null, null, null),
    /**
     * The detection service returns CUSTOM when no detector recognizes the entries.
     */
    CUSTOM("Custom", Strategy.CUSTOM, null, null, null),

	/**
	 * Plays built with the PositionType constructor leave option and reversible types null, so
	 * findPlay(LONG, null, null) on Strategy.STOCK returns STOCK_LONG.
	 */
	STOCK_LONG("Buy Stock", Strategy.STOCK, PositionType.LONG),
	STOCK_SHORT("Sell Stock", Strategy.STOCK, PositionType.SHORT),
	
	/**
	 * The description does not identify a constant on its own: the two short option plays both
	 * read Sell Option and differ only by option type.
	 */
	OPTION_SHORT_CALL("Sell Option", Strategy.OPTION, PositionType.SHORT, OptionType.CALL),
    OPTION_LONG_CALL("Buy Option", Strategy.OPTION, PositionType.LONG, OptionType.CALL),
    OPTION_SHORT_PUT("Sell Option", Strategy.OPTION, PositionType.SHORT, OptionType.PUT),
    OPTION_LONG_PUT("Buy Option", Strategy.OPTION, PositionType.LONG, OptionType.PUT),
    
	STRANGLE_LONG("Buy Strangle", Strategy.STRANGLE, PositionType.LONG),
	STRANGLE_SHORT("Sell Strangle", Strategy.STRANGLE, PositionType.SHORT),

	STRADDLE_LONG("Buy Straddle", Strategy.STRADDLE, PositionType.LONG),
    STRADDLE_SHORT("Sell Straddle", Strategy.STRADDLE, PositionType.SHORT),

    VERTICAL_LONG_CALL("Buy Call Vertical", Strategy.VERTICAL, PositionType.LONG, OptionType.CALL),
    VERTICAL_SHORT_CALL("Sell Call Vertical", Strategy.VERTICAL, PositionType.SHORT, OptionType.CALL),
    VERTICAL_LONG_PUT("Buy Put Vertical", Strategy.VERTICAL, PositionType.LONG, OptionType.PUT),
    VERTICAL_SHORT_PUT("Sell Put Vertical", Strategy.VERTICAL, PositionType.SHORT, OptionType.PUT),

    /**
     * All four covered plays share the description Covered Stock and differ only by position and
     * option type.
     */
    COVERED_SHORT_CALL("Covered Stock", Strategy.COVERED, PositionType.SHORT, OptionType.CALL),
    COVERED_LONG_CALL("Covered Stock", Strategy.COVERED, PositionType.LONG, OptionType.CALL),
    COVERED_SHORT_PUT("Covered Stock", Strategy.COVERED, PositionType.SHORT, OptionType.PUT),
    COVERED_LONG_PUT("Covered Stock", Strategy.COVERED, PositionType.LONG, OptionType.PUT),

	CALENDAR_LONG_PUT("Calendar", Strategy.CALENDAR, PositionType.LONG, OptionType.PUT),
	CALENDAR_LONG_CALL("Calendar", Strategy.CALENDAR, PositionType.LONG, OptionType.CALL),
	CALENDAR_SHORT_PUT("Calendar", Strategy.CALENDAR, PositionType.SHORT, OptionType.PUT),
	CALENDAR_SHORT_CALL("Calendar", Strategy.CALENDAR, PositionType.SHORT, OptionType.CALL),

    BUTTERFLY_LONG_PUT("Buy Put Butterfly", Strategy.BUTTERFLY, PositionType.LONG, OptionType.PUT),
    BUTTERFLY_LONG_CALL("Buy Call Butterfly", Strategy.BUTTERFLY, PositionType.LONG, OptionType.CALL),
    BUTTERFLY_SHORT_PUT("Sell Put Butterfly", Strategy.BUTTERFLY, PositionType.SHORT, OptionType.PUT),
    BUTTERFLY_SHORT_CALL("Sell Call Butterfly", Strategy.BUTTERFLY, PositionType.SHORT, OptionType.CALL),

    /**
     * The ReversibleType constructor leaves position and option type null, so findPlay(null, null,
     * REVERSE) on Strategy.JADE_LIZARD returns JADE_LIZARD_REVERSE.
     */
    JADE_LIZARD_NORMAL("Jade Lizard", Strategy.JADE_LIZARD, ReversibleType.NORMAL),
    JADE_LIZARD_REVERSE("Reverse Jade Lizard", Strategy.JADE_LIZARD, ReversibleType.REVERSE),

	IRON_CONDOR_NORMAL("Iron Condor", Strategy.IRON_CONDOR, ReversibleType.NORMAL),
	IRON_CONDOR_REVERSE("Reverse Iron Condor", Strategy.IRON_CONDOR, ReversibleType.REVERSE),
    
    FUTURES_LONG("Buy Futures", Strategy.FUTURES, PositionType.LONG),
    FUTURES_SHORT("Sell Futures", Strategy.FUTURES, PositionType.SHORT),

    /**
     * This is the only futures spread play, and both FuturesDetector and FuturesSpreadDetector
     * return it.
     */
    FUTURES_SPREAD("Futures Spread", Strategy.FUTURES_SPREAD, ReversibleType.NORMAL),

	CRYPTO_LONG("Buy Crypto", Strategy.CRYPTO, PositionType.LONG),
	CRYPTO_SHORT("Sell Crypto", Strategy.CRYPTO, PositionType.SHORT),

    RATIO_LONG_PUT("Long Put Ratio Spread", Strategy.RATIO, PositionType.LONG, OptionType.PUT),
    RATIO_LONG_CALL("Long Call Ratio Spread", Strategy.RATIO, PositionType.LONG, OptionType.CALL),

	RATIO_SHORT_PUT("Short Put Ratio Spread", Strategy.RATIO, PositionType.SHORT, OptionType.PUT),
	RATIO_SHORT_CALL("Short Call Ratio Spread", Strategy.RATIO, PositionType.SHORT, OptionType.CALL),

	;

	private final String description;

    private final Strategy strategy;

	private final PositionType positionType;

    private final ReversibleType reversibleType;

    private final OptionType optionType;

	/**
	 * Used by the reversible plays; position and option type are passed as null.
	 */
	StrategyPlay(final String description, Strategy strategy, ReversibleType reversibleType)
    {
        this(description, strategy, null, null, reversibleType);
	}

    StrategyPlay(final String description, Strategy strategy, PositionType positionType)
    {
        this(description, strategy, positionType, null, null);
    }

    StrategyPlay(final String description, Strategy strategy, PositionType positionType, OptionType optionType)
    {
        this(description, strategy, positionType, optionType, null);
    }

	StrategyPlay(final String description, final Strategy strategy, final PositionType positionType, final OptionType optionType, final ReversibleType reversibleType)
	{
		this.description = description;
		this.strategy = strategy;
		this.positionType = positionType;
        this.optionType = optionType;
        this.reversibleType = reversibleType;
        // Registration runs while this enum's static initializer is running, so a Strategy's list
        // is complete only after every constant has been built; a null strategy would throw
        // NullPointerException here.
        this.strategy.addPlay(this);
	}

	@JsProperty
	public Strategy getStrategy()
	{
		return strategy;
	}

    @JsProperty
    public PositionType getPositionType()
    {
        return positionType;
    }

	@JsProperty
	public boolean isLong()
	{
		// A play with no position type, such as NONE, CUSTOM or the iron condor plays, is neither
		// long nor short.
		return (null != positionType) && positionType.isLong();
	}

	@JsProperty
	public boolean isShort()
	{
		return (null != positionType) && positionType.isShort();
	}

	@JsProperty
	public String getDescription()
	{
		return description;
	}

	@JsProperty
	public ReversibleType getReversibleType()
	{
		return reversibleType;
	}
	
	@JsProperty
    public OptionType getOptionType()
    {
        return optionType;
    }
	
	/**
	 * True for the two STOCK plays and the four COVERED plays. Every other play returns false,
	 * including NONE and CUSTOM.
	 */
	@JsProperty(name = "requiresStockLeg")
    public boolean requiresStockLeg()
    {
        Strategy strategy = getStrategy();
        return (strategy == Strategy.STOCK) || (strategy == Strategy.COVERED);
    }
}
