/*
 * Turns an underlying quote and its option quotes into per-option statistics, then copies them
 * onto the quotes. The batch compute runs the single-option compute for each quote and collects
 * the non-null results in a map keyed by security. The apply method then walks the quotes and
 * writes each matching map entry back into its quote. The compute methods only read the quotes and
 * return new holder objects, so quotes change only when apply is called with the resulting map.
 */
package com.cylania.trade.model.option;

import com.cylania.pop.OptionProbability;
import com.cylania.pricing.ExtrinsicValueService;
import com.cylania.pricing.PricingUtil;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Computes option statistics (probabilities, extrinsic, etc).
 */
public final class OptionStatisticsCalculator {


    /**
     * Shorthand for the batch compute below, filling in the default interest rate from
     * PricingUtil.
     */
    public static Map<Security, OptionStatistics> compute(UnderlyingQuote stockQuote, Collection<OptionQuote> optionQuotes, Quantity notionalMultiplier, long now) {
        return compute(stockQuote, optionQuotes, PricingUtil.INTEREST_RATE_PERCENT, notionalMultiplier, now);
    }

    public static Map<Security, OptionStatistics> compute(UnderlyingQuote stockQuote,
                                                          Collection<OptionQuote> optionQuotes,
                                                          Percent interestRate,
                                                          Quantity notionalMultiplier,
                                                          long now) {
        // Sized to the input count, since at most one entry is stored per quote.
        final Map<Security, OptionStatistics> results = new HashMap<>(optionQuotes.size());
        for (OptionQuote optionQuote : optionQuotes) {
            final OptionStatistics singleResult = compute(stockQuote, optionQuote, interestRate, notionalMultiplier, now);
            // Quotes whose result is null get no entry; if two quotes share a security,
            // HashMap.put keeps only the later one's statistics. An empty input yields an empty
            // map.
            if (null != singleResult) {
                results.put(optionQuote.getSecurity(), singleResult);
            }
        }
        return results;
    }

    /**
     * Returns null when the underlying quote is not loaded or its mid-or-last price is NaN;
     * otherwise returns a SimpleOptionStatistics holding the probabilities, extrinsic value and
     * both in-the-money flags.
     */
    public static OptionStatistics compute(UnderlyingQuote stockQuote, OptionQuote optionQuote, Percent interestRate, Quantity notionalMultiplier, long now) {
        final SimpleOptionStatistics result = new SimpleOptionStatistics();

        final double last = stockQuote.getMidOrLast();
        // Either condition stops the whole calculation before any option data is read, and the
        // batch compute then drops this quote.
        if (!stockQuote.isLoaded() || Double.isNaN(last)) {
            return null;
        }
        final Percent dividendYield = stockQuote.getDividendYield();

        final Security security = optionQuote.getSecurity();
        boolean call = security.isCall();
        final double strikePrice = security.getStrikePrice();
        // Time left from now to expiration, in the form OptionUtil returns; it and the looked-up
        // volatility feed all three probability calls below.
        final double daysToExpirationFraction = OptionUtil.daysToExpirationFraction(now, security.getExpirationDate());
        final Percent implVol = OptionUtil.lookupVolatilityIndex(stockQuote, optionQuote, security);

        // Note: if this calculation gets too slow, we can transform it to calculate the underlying values first, and convert to
        // option values only when necessary - then interpolate values for positions as necessary or visible
        // calc prob in the money
        final Percent probabilityOfInTheMoney = OptionProbability.probabilityOfInTheMoney(call, last, strikePrice, daysToExpirationFraction, dividendYield, implVol, interestRate);
        result.setProbabilityOfInTheMoney(probabilityOfInTheMoney);
        // calc prob out of the money
        final Percent probabilityOfOutTheMoney = OptionProbability.probabilityOfOutTheMoney(call, last, strikePrice, daysToExpirationFraction, dividendYield, implVol, interestRate);
        result.setProbabilityOfOutTheMoney(probabilityOfOutTheMoney);
        // calc prob of touching
        final Percent probabilityOfTouching = OptionProbability.probabilityOfTouching(last, strikePrice, daysToExpirationFraction, dividendYield, implVol, interestRate);
        // Unlike the two calls above, the touching probability is not passed the call flag, so it
        // does not depend on whether the option is a call or a put.
        result.setProbabilityOfTouching(probabilityOfTouching);
        // calc extrinsic value
        final double extrinsic = ExtrinsicValueService.extrinsicValueAtPrice(security,
                                                                             last,
                                                                             optionQuote.getMidOrLast(),
                                                                             notionalMultiplier);
        // Extrinsic value uses the underlying price and the option's own mid-or-last price, with
        // the notional multiplier passed through.
        result.setExtrinsic(extrinsic);

        // set in the money
        final boolean inTheMoney = OptionUtil.isInTheMoney(security, stockQuote);
        result.setInTheMoney(inTheMoney);
        // set in the money danger
        final boolean inTheMoneyDanger = OptionUtil.isInTheMoneyDanger(result.isInTheMoney(), security, now);
        result.setInTheMoneyDanger(inTheMoneyDanger);

        return result;
    }

    /**
     * Copies statistics onto each quote whose security has an entry in the map; quotes without
     * one, such as those dropped for a null result, keep their previous values.
     */
    public static void apply(Collection<OptionQuote> optionQuotes, Map<Security, OptionStatistics> statsMap) {
        for (OptionQuote optionQuote : optionQuotes) {
            // pull the result
            final OptionStatistics result = statsMap.get(optionQuote.getSecurity());
            if (null == result) {
                continue;
            }
            optionQuote.setProbabilityOfInTheMoney(result.getProbabilityOfInTheMoney());
            optionQuote.setProbabilityOfOutTheMoney(result.getProbabilityOfOutTheMoney());
            optionQuote.setProbabilityOfTouching(result.getProbabilityOfTouching());
            optionQuote.setExtrinsic(result.getExtrinsic());
            optionQuote.setInTheMoney(result.isInTheMoney());
            optionQuote.setInTheMoneyDanger(result.isInTheMoneyDanger());
        }
    }

}
