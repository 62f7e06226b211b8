package com.cylania.strategy.model;

import com.cylania.orderEntry.model.ReversibleType;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.PositionType;

import java.util.ArrayList;
import java.util.List;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * These represent the different categories of strategies. Each category groups several similar
 * StrategyPlay values; for example, VERTICAL groups the long and short call and put verticals.
 */
@JsType
public enum Strategy 
{
	VERTICAL("Vertical"),
	
	STRANGLE("Strangle"),
	
    STRADDLE("Straddle"),
	
	OPTION("Option"),
    
    IRON_CONDOR("Iron Condor"),

    COVERED("Covered"),
    
    BUTTERFLY("Butterfly"),
    
    JADE_LIZARD("Jade Lizard"),

	CALENDAR("Calendar"),

	STOCK("Stock"),
	
    NONE("None"),
	
    CUSTOM("Custom"),
	
	FUTURES("Futures"),

	FUTURES_SPREAD("Futures Spread"),

    CRYPTO("Crypto"),
    
    RATIO("Ratio Spread");

    /**
     * The plays that belong to this strategy, registered by the StrategyPlay constructors.
     */
    private final List<StrategyPlay> plays = new ArrayList<>(4);

    private final String description;

	Strategy(final String description)
	{
		this.description = description;
	}
	
	/**
	 * Calling StrategyPlay.values() first makes sure every StrategyPlay constant exists, since
	 * each one adds itself to its strategy's list in its constructor. A list that is still empty
	 * after that means no play names this strategy, which is treated as a setup error.
	 */
	@JsProperty
	public List<StrategyPlay> getPlays()
	{
        // force StrategyPlay initialization so that its plays are registered
        StrategyPlay.values();
		if (plays.isEmpty())
		{
			throw new IllegalStateException(this + " should contain plays");
		}
		return plays;
	}
	
	/**
	 * This method should only be called from within the StrategyPlay enum's constructor.
	 */
	void addPlay(final StrategyPlay play)
	{
        plays.add(play);
	}
	
	@JsProperty
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * Returns the first play whose position, option and reversible types all match by identity, so
	 * a null argument matches only plays that leave that field unset. Returns null if none match.
	 * Like getPlays, this forces StrategyPlay initialization first.
	 */
	@JsMethod
    public StrategyPlay findPlay(PositionType positionType, OptionType optionType, ReversibleType reversibleType)
    {
        // force StrategyPlay initialization so that its plays are registered
        StrategyPlay.values();
	    for (StrategyPlay play : plays)
	    {
            if ((play.getPositionType() == positionType) &&
                    (play.getOptionType() == optionType) &&
                    (play.getReversibleType() == reversibleType))
            {
                return play;
            }
        }
        return null;
    }

    @JsMethod
    public static String format(Strategy strategy)
    {
        // A null strategy stands for no filter and is shown as "All".
        if (null == strategy)
        {
            return "All";
        }
        return strategy.getDescription();
    }
}
