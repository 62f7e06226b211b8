/*
 * Holds the inputs for a probability-of-profit calculation on a set of option and stock positions:
 * the positions, a total cost, a quote map keyed by security and a time stamp. The constructor
 * derives, in order, the nearest and furthest option expirations, a beta quote and a beta
 * volatility, and each step reads fields set by the one before. calcBetaQuote and calcBetaVol are
 * overridable and run inside the constructor, so overrides may rely only on fields already set
 * there. The setters replace single values without recomputing anything derived from them.
 */
package com.cylania.pop;

import com.cylania.boule.BouleObject;
import com.cylania.boule.Key;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;
import com.cylania.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tasty.common.Percent;

public class PopCalculationParams extends BouleObject {

    public enum Property implements Key {
        options, stocks, nearestExpiration
    }

    public static final Security BETA_SYMBOL = Security.stock("SPY");
    /**
     * Day limit used in calcBetaVol: per-expiration volatilities are averaged only when the
     * furthest expiration is at most this many days from now.
     */
    protected static final int MAGIC_NUMBER_OF_DAYS = 15;
	
    protected List<? extends PositionEntry> options;
    protected List<? extends PositionEntry> stocks;
    protected Date nearestExpiration;
    protected Date furthestExpiration;
    protected SecurityEntry firstExpiringOption;
    protected SecurityEntry lastExpiringOption;
    protected Cost totalCost;
    protected final UnderlyingQuote betaQuote;
    protected Percent betaVol = Percent.NaN;
    /**
     * The base constructor never changes this flag; subclass calcBetaQuote overrides may set it,
     * and the setter below can change it later.
     */
    protected boolean useSpyForBeta = false;
    protected final Map<Security, Quote> quoteMap;
    protected final long now;
	
    public static PopCalculationParams noBetaQuote(final long now, final List<? extends PositionEntry> options, 
        final List<? extends PositionEntry> stocks, final Cost totalCost, 
        final Map<Security, Quote> quoteMap) {
        return new PopCalculationParams(now, options, stocks, totalCost, quoteMap, null);
    }
	
    public static PopCalculationParams withBetaQuote(final long now, final List<? extends PositionEntry> options,
            final List<? extends PositionEntry> stocks, final Cost totalCost, final Map<Security, Quote> quoteMap,
            final UnderlyingQuote betaQuote) {
        return new PopCalculationParams(now, options, stocks, totalCost, quoteMap, betaQuote);
    }
    
    /**
     * options must be non-null, because the expiration scan iterates it, while a null stocks list
     * is replaced by an empty one.
     */
    protected PopCalculationParams(final long now, final List<? extends PositionEntry> options, final List<? extends PositionEntry> stocks,
            final Cost totalCost, final Map<Security, Quote> quoteMap, final UnderlyingQuote betaQuote) {
        this.now = now;
        this.quoteMap = quoteMap;
        this.options = options;
        this.stocks = stocks;
        if (null == stocks) {
            this.stocks = new ArrayList<PositionEntry>();
        }
        this.totalCost = totalCost;
        calcFirstAndLastExpiringOptions();
        this.betaQuote = calcBetaQuote(betaQuote);
        this.betaVol = calcBetaVol();
    }
    
    /**
     * Strict comparisons keep the earliest-listed entry on ties, and an empty options list leaves
     * all four fields null.
     */
    protected void calcFirstAndLastExpiringOptions() {
        for (final SecurityEntry securityEntry : options) {
            final Date expDate = securityEntry.getExpirationDate();
            if (null == firstExpiringOption || expDate.compareTo(firstExpiringOption.getExpirationDate()) < 0) {
                firstExpiringOption = securityEntry;
                nearestExpiration = expDate;
            }
            if (null == lastExpiringOption || expDate.compareTo(lastExpiringOption.getExpirationDate()) > 0) {
                lastExpiringOption = securityEntry;
                furthestExpiration = expDate;
            }
        }
    }

    /**
     * Looks up the underlying of the first option in list order, not the earliest expiring one, or
     * the first stock when there are no options. The caller's quote is returned only when both
     * lists are empty or that entry or its security is null. Otherwise the caller's quote is
     * ignored, and a missing map entry yields null, which makes calcBetaVol return NaN.
     */
    protected UnderlyingQuote calcBetaQuote(final UnderlyingQuote underlyingQuote) {
        if (stocks.isEmpty() && options.isEmpty()) {
            return underlyingQuote;
        }
        
        // Use the "underlying" of the first option, or the first stock if we have no options
        SecurityEntry securityEntry;
        if (options.isEmpty()) {
            securityEntry = stocks.get(0);
        } else {
            securityEntry = options.get(0);
        }
        
        if (null == securityEntry || null == securityEntry.getSecurity()) {
            return underlyingQuote;
        } else {
            return (UnderlyingQuote) quoteMap.get(securityEntry.getSecurity().getUnderlyingSecurity());
        }
    }

    /**
     * Uses the nearest option's expiration, read through its security; with no options it uses 30
     * days ahead, set to end of trading time through DateHelper.
     */
    protected Date forwardDate() {
        if (null != firstExpiringOption) {
            return firstExpiringOption.getSecurity().getExpirationDate();
        }
        return new DateHelper().addDay(30).setToEndOfTradingTime().toDate();
    }

    /**
     * Example: three options expiring on two dates give 2; null or empty options give 0.
     */
    protected int numberOfDistinctExpirations() {
        final Set<Date> distinctExpirations = new HashSet<Date>();
        if (null != options) {
            for (final SecurityEntry securityEntry : options) {
                distinctExpirations.add(securityEntry.getExpirationDate());
            }
        }
        return distinctExpirations.size();
    }
	
	/**
	 * With one expiration, uses the quote's best volatility for that date. With several or no
	 * expirations, all within MAGIC_NUMBER_OF_DAYS, and a quote listing expirations, it averages
	 * the best volatility of each distinct date. Example: 20% and 30% average to 25%. Otherwise,
	 * or when the result is invalid, it uses the quote's implied volatility index, else NaN.
	 */
	protected Percent calcBetaVol() {
		final Date forwardExpirationDate = forwardDate();
		final int numberOfDistinctExpirations = numberOfDistinctExpirations();
		Percent betaVol = Percent.NaN;
		
	    if (null == betaQuote) {
	        return Percent.NaN;
	    } else if (1 == numberOfDistinctExpirations) {
			betaVol = OptionUtil.findBestVolatilityForExpirationDate(betaQuote, forwardExpirationDate);
		} else if ((null == furthestExpiration
		          || OptionUtil.daysToExpiration(now, furthestExpiration, false) <= MAGIC_NUMBER_OF_DAYS)
		          && null != betaQuote.getExpirations()
		          && !betaQuote.getExpirations().isEmpty()) {
			final Map<Date, Percent> expirationVols = new HashMap<Date, Percent>();
			for (final SecurityEntry securityEntry : options) {
				final Date expirationDate = securityEntry.getExpirationDate();
				// Each distinct date is looked up only once, however many options share it.
				if (!expirationVols.containsKey(expirationDate)) {
					final Percent bestVolatilityForExpirationDate = OptionUtil.findBestVolatilityForExpirationDate(betaQuote, expirationDate);
                    expirationVols.put(expirationDate, bestVolatilityForExpirationDate);
				}
			}
			if (expirationVols.values().size() == numberOfDistinctExpirations) {
				double totalVol = 0.0;
				for (final Percent volatility : expirationVols.values()) {
					totalVol += volatility.getDecimal();
				}
				// With no options the count is 0 and 0.0/0 is NaN in Java, so the fallback below
				// makes the choice.
				betaVol = Percent.fromDecimal(totalVol / numberOfDistinctExpirations);
			}
		}
		if (betaVol.isValid()) {
			return betaVol;
		} else if (betaQuote.getImpliedVolatilityIndex().isValid()) {
			return betaQuote.getImpliedVolatilityIndex();
		} else {
		    return Percent.NaN;
		}
	}

	public Date getNearestExpiration() {
		return nearestExpiration;
	}

	/**
	 * Replaces the stored date only; the first and last expiring options keep the values found in
	 * the constructor.
	 */
	public void setNearestExpiration(final Date nearestExpiration) {
		this.nearestExpiration = nearestExpiration;
	}
	
	public Date getFurthestExpiration() {
		return furthestExpiration;
	}
	
	public void setFurthestExpiration(final Date furthestExpiration) {
		this.furthestExpiration = furthestExpiration;
	}
	
	public List<? extends PositionEntry> getStocks() {
		return stocks;
	}
	
	/**
	 * A null list is stored as is here, unlike in the constructor, which substitutes an empty one.
	 */
	public void setStocks(final List<? extends PositionEntry> stocks) {
		this.stocks = stocks;
	}
	
	public List<? extends PositionEntry> getOptions() {
		return options;
	}
	
	/**
	 * Replacing options does not recompute the expirations, the first or last option, the beta
	 * quote or the beta volatility.
	 */
	public void setOptions(final List<? extends PositionEntry> options) {
		this.options = options;
	}

	/**
	 * Null when the constructor found no beta quote.
	 */
	public Security getBetaSecurity() {
	    if (null == betaQuote) return null;
	    return betaQuote.getSecurity();
	}
	
	public UnderlyingQuote getBetaQuote() {
	    return betaQuote;
	}
	
	public Percent getBetaVol() {
	    return betaVol;
	}
	
	public void setBetaVol(final Percent betaVol) {
	    this.betaVol = betaVol;
	}

    public boolean shouldUseSpyForBeta() {
        return useSpyForBeta;
    }
    
    public void setUseSpyForBeta(final boolean useSpyForBeta) {
        this.useSpyForBeta = useSpyForBeta;
    }
    
    public Cost getTotalCost() {
        return totalCost;
    }
    
    public void setTotalCost(final Cost totalCost) {
        this.totalCost = totalCost;
    }
    
    public Map<Security, Quote> getQuoteMap() {
        return quoteMap;
    }
}
