/*
 * Computes a probability of profit (POP) for an order or its entry legs from the opening zones of
 * a ProfitabilityResult. Every calcFromProfitabilityResult overload ends in the list-of-legs
 * version. That version fills an Input from the underlying quote and the leg that expires first,
 * then hands the zones to a routine chosen by zone count. Those routines turn break-even prices
 * into probabilities through probabilityOfExpiringBelowPrice and probabilityOfExpiringAbovePrice,
 * which answer zero and infinite prices directly. Stock-only legs skip the zones and get
 * PortfolioPopService.STOCK_DEFAULT_POP, and results that cannot be computed are FAILED_POP (NaN).
 */
package com.cylania.pop;

import com.cylania.pricing.PricingUtil;
import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.DateHelper;

import dagger.Reusable;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;
import tasty.common.util.Tuple;

/**
 * Probability of Profit Util
 */
@Reusable
public class PopService
{
    /**
     * NaN is returned for a null result, a missing opening result, empty zones, or a single zone
     * whose cost is null or neither CREDIT nor DEBIT.
     */
    public static final Percent FAILED_POP=Percent.NaN;
    /**
     * MAX_POP is a probability of 1 and MIN_POP a probability of 0; they are returned when the
     * gain pattern or an infinite or zero price fixes the answer without a distribution.
     */
    public static final Percent MAX_POP=Percent.fromDecimal(1),
            MIN_POP=Percent.ZERO;

    /**
     * Fallback horizon, in days, used when no leg yields an expiration; the two shorter overloads
     * pass it in.
     */
    public static final int DEFAULT_DAYS_TO_EXPIRATION=30;
    /**
     * Returns the date DEFAULT_DAYS_TO_EXPIRATION days after the current time.
     */
    public static Date createDefaultExpirationDate()
    {
        return DateHelper.now().addDay(DEFAULT_DAYS_TO_EXPIRATION).toDate();
    }

    /**
     * Pricing parameters built per call and returned beside the POP so callers can see what was
     * used. Stock price, days and volatility start as NaN until filled; the dividend yield starts
     * at zero and the rate at PricingUtil.INTEREST_RATE_PERCENT.
     */
    public static class Input
    {
        public double stockPrice=Double.NaN;
        public double daysToExpiration=Double.NaN;
        public Percent dividendYield=Percent.ZERO;
        public Percent volatility=Percent.NaN;
        public Percent interestRate=PricingUtil.INTEREST_RATE_PERCENT;
    }

    /**
     * No-argument constructor so the service can be injected.
     */
    @Inject public PopService()
    {
    }

    /**
     * Calculate using the quote's mid or last value as stock price, along with its
     * dividend yield and implied volatility.
     */
    public Tuple<Percent,Input> calcFromProfitabilityResult(ProfitabilityResult profitabilityResult,
                                                                   Order order,
                                                                   UnderlyingQuote quote)
    {
        // Unwraps the order's entry legs and defers to the list overload.
        return calcFromProfitabilityResult(profitabilityResult,order.getEntryLegs(),quote);
    }

    /**
     * Calculate using the quote's mid or last value as stock price, along with its
     * dividend yield and implied volatility.
     */
    public Tuple<Percent,Input> calcFromProfitabilityResult(ProfitabilityResult profitabilityResult,
                                                            List<? extends SecurityEntry> entryLegs,
                                                            UnderlyingQuote quote)
    {
        // Uses DEFAULT_DAYS_TO_EXPIRATION and the current clock as the defaults.
        return calcFromProfitabilityResult(profitabilityResult,entryLegs,quote,
                DEFAULT_DAYS_TO_EXPIRATION,System.currentTimeMillis());
    }

    /**
     * This impl uses the lowest expiration date for implied volatility and days to expiration.
     */
    public Tuple<Percent,Input> calcFromProfitabilityResult(ProfitabilityResult profitabilityResult,
                                                            Order order,
                                                            UnderlyingQuote quote,
                                                            double defaultDaysToExpiration,
                                                            long now)
    {
        // Unwraps the order's entry legs; the fallback days and time pass through unchanged.
        return calcFromProfitabilityResult(profitabilityResult,order.getEntryLegs(),
                                    quote,defaultDaysToExpiration,now);
    }

    /**
     * This impl uses the lowest expiration date for implied volatility and days to expiration.
     */
    public Tuple<Percent,Input> calcFromProfitabilityResult(ProfitabilityResult profitabilityResult,
                                                            List<? extends SecurityEntry> entryLegs,
                                                            UnderlyingQuote quote,
                                                            double defaultDaysToExpiration,
                                                            long now)
    {
        // A new Input each call, because it is handed back to the caller inside the tuple.
        Input popInput=new Input();

        //determine implied volatility and days to expiration
        {
            // The leg expiring first relative to now drives both days and volatility; a null
            // result falls back to the given default days and the quote's implied volatility
            // index.
            SecurityEntry e=SecurityEntriesUtil.getEntryLowestExpirationDate(entryLegs,now);
            if(null!=e)
            {
                // Fractional days from now to that leg's expiration; volatility is looked up for
                // that leg's own security.
                popInput.daysToExpiration=OptionUtil.daysToExpirationFraction(now,e.getExpirationDate());
                popInput.volatility=OptionUtil.lookupVolatilityIndex(quote,e.getSecurity());
            }
            else
            {
                popInput.daysToExpiration=defaultDaysToExpiration;
                popInput.volatility=quote.getImpliedVolatilityIndex();
            }
        }

        // Stock price and dividend yield are set on both paths, so even the stock-only result
        // carries a filled Input.
        popInput.stockPrice=quote.getMidOrLast();
        popInput.dividendYield=quote.getDividendYield();

        // Stock-only legs return the fixed 0.5 from PortfolioPopService and never touch the zones.
        if(SecurityEntriesUtil.isStockOnly(entryLegs))
        {
            return new Tuple<>(PortfolioPopService.STOCK_DEFAULT_POP,popInput);
        }
        else
        {
            Percent popResult=calcFromProfitabilityResult(popInput,profitabilityResult);
            return new Tuple<>(popResult,popInput);
        }
    }

    /**
     * Picks a routine by zone count. One zone is decided by its cost effect alone. Two zones have
     * a single break-even at the first zone's max bound. Three zones with a premium middle use
     * that zone's bounds. Any other count sums the gain zones.
     */
    public Percent calcFromProfitabilityResult(Input input,ProfitabilityResult profitabilityResult)
    {
        if(null!=profitabilityResult && profitabilityResult.hasOpeningResult())
        {
            List<ProfitabilityZone> zones=profitabilityResult.getOpeningResult().getZones();
            if(null==zones || zones.isEmpty())
                return FAILED_POP;

            switch(zones.size())
            {
                case 1:
                    return calcForOneZone(zones.get(0));
                case 2:
                    return calcForTwoZones(input,zones.get(0),zones.get(1));
                case 3:
                    // Only the middle zone is tested here; calcForThreeZonesWithPremium checks it
                    // again and throws if it is not premium.
                    if(zones.get(1).isPremium())//if premium zone, calculate differently
                        return calcForThreeZonesWithPremium(input,zones);
                    else
                        return calcForZones(input,zones);
                default:
                    return calcForZones(input,zones);
            }
        }
        else
            return FAILED_POP;
    }

    /**
     * Sums, over gain zones only, P(below max bound) minus P(below min bound). Example: a gain
     * zone from 100 to 110 with P(below 110)=0.7 and P(below 100)=0.4 adds 0.3. An unbounded zone
     * works through the edge cases below: a min bound of 0 gives 0 and a +infinity max gives 1.
     */
    public Percent calcForZones(Input input,List<ProfitabilityZone> zones)
    {
        double acc = 0;
        for(ProfitabilityZone zone : zones)
        {
            if(zone.getExtremeCost().isGain())
            {
                Percent lowerProbability = probabilityOfExpiringBelowPrice(input, zone.getMinBound());
                Percent upperProbability = probabilityOfExpiringBelowPrice(input, zone.getMaxBound());

                double zoneProbability = (upperProbability.getDecimal() - lowerProbability.getDecimal());
                acc += zoneProbability;
            }
        }
        return Percent.fromDecimal(acc);
    }


    /**
     * Uses the bounds of the middle premium zone, depending on which of the three
     * zones are profitable.
     */
    public Percent calcForThreeZonesWithPremium(Input input,List<ProfitabilityZone> zones)
    {
        // Needs exactly three zones with a premium middle; anything else throws
        // IllegalArgumentException.
        if(null!=zones && zones.size()==3)
        {
            ProfitabilityZone premiumZone=zones.get(1);
            if(!premiumZone.isPremium())
                throw new IllegalArgumentException("Middle zone must be a premium zone");
            Cost premiumCost=premiumZone.getExtremeCost();
            ProfitabilityZone
                    lowerZone=zones.get(0),
                    upperZone=zones.get(2);

            Cost lowerCost=lowerZone.getExtremeCost(),
                upperCost=upperZone.getExtremeCost();

            boolean lowerGain=lowerCost.isGain(),
                    premiumGain=premiumCost.isGain(),
                    upperGain=upperCost.isGain();
            // With lower, premium and upper flags in that order: gain,gain,loss gives P(below the
            // premium max); gain,loss,loss gives P(below the premium min); loss,loss,gain gives
            // P(above the premium max); loss,gain,gain gives P(above the premium min); all gain
            // gives 1; every other pattern gives MIN_POP.
            if(lowerGain && premiumGain && !upperGain)
                return probabilityOfExpiringBelowPrice(input,premiumZone.getMaxBound());
            else if(lowerGain && !premiumGain && !upperGain)
                return probabilityOfExpiringBelowPrice(input,premiumZone.getMinBound());
            else if(!lowerGain && !premiumGain && upperGain)
                return probabilityOfExpiringAbovePrice(input,premiumZone.getMaxBound());
            else if(!lowerGain && premiumGain && upperGain)
                return probabilityOfExpiringAbovePrice(input,premiumZone.getMinBound());
            else if(lowerGain && premiumGain && upperGain)
                return MAX_POP;
            else
                return MIN_POP;
        }
        throw new IllegalArgumentException("Must have 3 zones");
    }

    /**
     * The boundary between the two zones, the lower zone's max bound, is the one break-even price.
     * Gain below it gives P(below), gain above it gives P(above), gain on both sides gives 1, and
     * neither gives 0.
     */
    public Percent calcForTwoZones(Input input,ProfitabilityZone lowerZone,ProfitabilityZone upperZone)
    {
        double inflectionPrice=lowerZone.getMaxBound();
        Cost lowerCost=lowerZone.getExtremeCost(),
             upperCost=upperZone.getExtremeCost();
        boolean lowerGain=lowerCost.isGain(),
                upperGain=upperCost.isGain();
        if(lowerGain && !upperGain)
            return probabilityOfExpiringBelowPrice(input,inflectionPrice);
        else if(!lowerGain && upperGain)
            return probabilityOfExpiringAbovePrice(input,inflectionPrice);
        else if(lowerGain && upperGain)//fringe case
            return MAX_POP;
        else//both costs are same effect
            return MIN_POP;
    }

    /**
     * A zero price gives 1 and -infinity gives 1, since any price exceeds them; +infinity gives 0.
     * Every other price goes to OptionProbability with all of the Input's fields.
     */
    public Percent probabilityOfExpiringAbovePrice(Input input,double inflectionPrice)
    {
        if(NumberUtil.isZero(inflectionPrice))
            return MAX_POP;
        else if(Double.isInfinite(inflectionPrice))
        {
            if(inflectionPrice > 0)
                return MIN_POP;
            else
                return MAX_POP;
        }
        else
        {
            return OptionProbability.probabilityOfExpiringAboveStrike(input.stockPrice,inflectionPrice,
                    input.daysToExpiration,input.dividendYield,input.volatility,input.interestRate);
        }
    }
    /**
     * Mirror of the above-price case: zero or -infinity gives 0 and +infinity gives 1, so a zone
     * bound of 0 or infinity needs no distribution.
     */
    public Percent probabilityOfExpiringBelowPrice(Input input,double inflectionPrice)
    {
        if(NumberUtil.isZero(inflectionPrice))
            return MIN_POP;
        else if(Double.isInfinite(inflectionPrice))
        {
            if(inflectionPrice>0)
                return MAX_POP;
            else
                return MIN_POP;
        }
        else
        {
            return OptionProbability.probabilityOfExpiringBelowStrike(input.stockPrice,inflectionPrice,
                    input.daysToExpiration,input.dividendYield,input.volatility,input.interestRate);
        }
    }

    /**
     * A single zone's cost effect alone decides the result: CREDIT gives 1, DEBIT gives 0, and a
     * null cost or any other effect gives FAILED_POP.
     */
    public Percent calcForOneZone(ProfitabilityZone profitabilityZone)
    {
        Cost cost=profitabilityZone.getExtremeCost();
        if(null==cost)
            return FAILED_POP;

        switch(cost.getEffect())
        {
            case CREDIT:
                return MAX_POP;
            case DEBIT:
                return MIN_POP;
            default:
                return FAILED_POP;
        }
    }
}
