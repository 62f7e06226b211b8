/*
 * Specializes the pop parameters for an account whose options may span several underlyings. When
 * every open option shares one underlying, the beta quote is that underlying's own quote;
 * otherwise it is the SPY entry of quoteMap or the caller's quote. Both overrides run from the
 * superclass constructor, calcBetaQuote first. The useSpyForBeta flag that calcBetaQuote sets then
 * decides how calcBetaVol picks the volatility.
 */
package com.cylania.pop;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tasty.common.Percent;

public class AccountPopCalculationParams extends PopCalculationParams {
    
	/**
	 * Same as withBetaQuote with no caller quote, so calcBetaQuote falls back to the SPY entry of
	 * quoteMap when the open options span more than one underlying.
	 */
	public static AccountPopCalculationParams noBetaQuote(final long now, final List<? extends PositionEntry> options,
                                   final List<? extends PositionEntry> stocks, final Cost totalCost,
                                   final Map<Security, Quote> quoteMap) {
	    return new AccountPopCalculationParams(now, options, stocks, totalCost, quoteMap, null);
	}
	
    public static AccountPopCalculationParams withBetaQuote(final long now, final List<? extends PositionEntry> options,
        final List<? extends PositionEntry> stocks, final Cost totalCost, final Map<Security, Quote> quoteMap,
        final UnderlyingQuote betaQuote) {
        return new AccountPopCalculationParams(now, options, stocks, totalCost, quoteMap, betaQuote);
    }
    
	private AccountPopCalculationParams(final long now, final List<? extends PositionEntry> options, final List<? extends PositionEntry> stocks,
	                                    final Cost totalCost, final Map<Security, Quote> quoteMap, final UnderlyingQuote betaQuote) {
        super(now, options, stocks, totalCost, quoteMap, betaQuote);
    }

    /**
     * Collects distinct underlyings among options whose position type is not NO_POSITION, so
     * options must be non-null. Example: two open SPY puts plus a closed option on another
     * underlying give one symbol, so SPY's own quote is used with the flag off. The cast throws
     * ClassCastException if the map holds some other Quote type, and a missing entry yields null.
     */
    @Override
    protected UnderlyingQuote calcBetaQuote(final UnderlyingQuote underlyingQuote) {
        final Set<Security> symbols = new HashSet<Security>(options.size());
        for (final PositionEntry securityEntry : options) {
            if (PositionType.NO_POSITION != securityEntry.getPositionType()) {
                symbols.add(securityEntry.getUnderlyingSecurity());
            }
        }
        // An empty set, where no option is open, falls through to the SPY or caller-quote branches
        // below.
        if (1 == symbols.size()) { // Use the underlying if there is only one underlying
            useSpyForBeta = false;
            return (UnderlyingQuote) quoteMap.get(symbols.iterator().next());
        } else if (null == underlyingQuote) {
            useSpyForBeta = true;
            return (UnderlyingQuote) quoteMap.get(BETA_SYMBOL);
        }
        // A caller-supplied quote is kept, and the flag is on only when that quote's security
        // equals SPY.
        useSpyForBeta = BETA_SYMBOL.equals(underlyingQuote.getSecurity());
        return underlyingQuote;
    }
    
    /**
     * With the flag on, SPY's implied volatility index is used directly and the superclass's
     * expiration-based choice is skipped; betaQuote was already assigned by the superclass
     * constructor before this runs.
     */
    @Override
    protected Percent calcBetaVol() {
        if (useSpyForBeta) {
            if (null == betaQuote) return Percent.NaN;
            return betaQuote.getImpliedVolatilityIndex();
        }
        return super.calcBetaVol();
    }
}
