/*
 * Computes log-price probabilities for an option's underlying at expiration: above or below a
 * strike, in or out of the money, and with profit for a long or short position. It also gives the
 * chance of touching the strike before expiration. Every public probability comes from
 * probabilityOfExpiringAboveStrike or probabilityOfNotTouching, and the others flip that result
 * with Percent.toOpposite. Both base methods share randomWalk for the drift and BlackScholes for
 * the time-adjusted volatility, and nothing is kept between calls.
 */
package com.cylania.pop;

import com.cylania.trade.util.OptionUtil;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;

import tasty.common.Percent;

/**
 * Utility class for option expiration and touch probabilities.
 */
public final class OptionProbability {
    private OptionProbability() {
    }

    /**
     * Returns NaN when price, strike, days or volatility is NaN; a missing dividend yield or
     * interest rate counts as zero inside randomWalk. The standardized distance is (drift −
     * ln(strike/stock)) divided by the time-adjusted volatility, then passed through the
     * cumulative normal. Example: stock equal to strike with zero rate and yield gives
     * −0.5·vol²·time over the adjusted volatility, slightly negative, so the result is a little
     * under 50%.
     */
    public static Percent probabilityOfExpiringAboveStrike(final double stockPrice, final double strikePrice, final double daysToExpiration,
        final Percent dividendYield, final Percent volatility, final Percent interestRate) {
        if (Double.isNaN(stockPrice) || Double.isNaN(strikePrice) || Double.isNaN(daysToExpiration) || volatility.isNaN()) {
            return Percent.NaN;
        } else {
            final double time = OptionUtil.daysInFractionOfYear(daysToExpiration);
            final double timeAdjustedVolatility = BlackScholes.timeAdjustedVolatility(volatility, time);
            final double randomWalkStep = randomWalk(time, dividendYield, volatility, interestRate);

            final double value = (randomWalkStep - Math.log(strikePrice / stockPrice)) / timeAdjustedVolatility;
            final double probability = NormalDistribution.CND(value);
            return Percent.fromDecimal(probability);
        }
    }

    /**
     * Drift of the log-price over a time in years: (rate − yield − vol²/2)·time. Example: rate 5%,
     * yield 1%, vol 20% and time 0.5 give (0.05 − 0.01 − 0.02)·0.5 = 0.01. Rate and yield may be
     * absent, but volatility is read directly.
     */
    public static double randomWalk(final double time, final Percent dividendYield, final Percent volatility, final Percent interestRate) {
        final double rate = Percent.isPresent(interestRate) ? interestRate.getDecimal() : 0;
        final double yield = Percent.isPresent(dividendYield) ? dividendYield.getDecimal() : 0;
        final double vol = volatility.getDecimal();
        return (rate - yield - 0.5 * vol * vol) * time;
    }

    public static Percent probabilityOfExpiringBelowStrike(final double stockPrice, final double strikePrice, final double daysToExpiration,
        final Percent dividendYield, final Percent volatility, final Percent interestRate) {
        final Percent probabilityAbove = probabilityOfExpiringAboveStrike(stockPrice, strikePrice, daysToExpiration, dividendYield, volatility, interestRate);
        final Percent probabilityBelow = probabilityAbove.toOpposite();
        return probabilityBelow;
    }

    /**
     * Judged against the strike alone, since no premium is passed in. A long call or short put
     * wins above the strike, and a short call or long put wins below it.
     */
    public static Percent probabilityOfExpiringWithProfit(final boolean isCall, final boolean isBuy, final double stockPrice, final double strikePrice, final double daysToExpiration,
        final Percent dividendYield, final Percent volatility, final Percent interestRate) {
        final Percent probabilityOfExpiringAboveStrike = probabilityOfExpiringAboveStrike(stockPrice, strikePrice, daysToExpiration, dividendYield, volatility, interestRate);
        if (isCall) {
            if (isBuy) {
                return probabilityOfExpiringAboveStrike;
            } else {
                return probabilityOfExpiringAboveStrike.toOpposite();
            }
        } else {
            if (isBuy) {
                return probabilityOfExpiringAboveStrike.toOpposite();
            } else {
                return probabilityOfExpiringAboveStrike;
            }
        }
    }

    /**
     * In the money means above the strike for a call and below it for a put;
     * probabilityOfOutTheMoney applies the reverse mapping.
     */
    public static Percent probabilityOfInTheMoney(final boolean isCall, final double stockPrice, final double strikePrice, final double daysToExpiration,
        final Percent dividendYield, final Percent volatility, final Percent interestRate) {
        if (isCall) {
            return probabilityOfExpiringAboveStrike(stockPrice, strikePrice, daysToExpiration, dividendYield, volatility, interestRate);
        } else {
            return probabilityOfExpiringBelowStrike(stockPrice, strikePrice, daysToExpiration, dividendYield, volatility, interestRate);
        }
    }

    public static Percent probabilityOfOutTheMoney(final boolean isCall, final double stockPrice, final double strikePrice, final double daysToExpiration,
        final Percent dividendYield, final Percent volatility, final Percent interestRate) {
        if (isCall) {
            return probabilityOfExpiringBelowStrike(stockPrice, strikePrice, daysToExpiration, dividendYield, volatility, interestRate);
        } else {
            return probabilityOfExpiringAboveStrike(stockPrice, strikePrice, daysToExpiration, dividendYield, volatility, interestRate);
        }
    }

    /**
     * Takes the same inputs as probabilityOfNotTouching and returns the opposite of its result.
     */
    public static Percent probabilityOfTouching(final double stockPrice, final double strikePrice, final double daysToExpiration,
        final Percent dividenedYield, final Percent volatility, final Percent interestRate) {
        final Percent probabilityOfNotTouching = probabilityOfNotTouching(stockPrice, strikePrice, daysToExpiration, dividenedYield, volatility, interestRate);
        final Percent probabiltyOfTouching = probabilityOfNotTouching.toOpposite();
        return probabiltyOfTouching;
    }

    /**
     * Uses the barrier formula N(a) − exp(2·ln(K/S)·μ/σ²)·N(b), where μ = randomWalk/time is the
     * drift per year. Here a = (ln(K/S) − drift)/adjVol and b = (−ln(K/S) − drift)/adjVol. Unlike
     * the above-strike method, no up-front NaN check is made, so NaN inputs flow through the
     * arithmetic.
     */
    public static Percent probabilityOfNotTouching(final double stockPrice, final double strikePrice, final double daysToExpiration, final Percent dividenedYield,
        final Percent volatility, final Percent interestRate) {
        final double time = OptionUtil.daysInFractionOfYear(daysToExpiration);
        final double randomWalkStep = randomWalk(time, dividenedYield, volatility, interestRate);
        final double timeAdjustedVolatility = BlackScholes.timeAdjustedVolatility(volatility, time);
        final double logRatio = Math.log(strikePrice / stockPrice);
        final double exponentNumerator = 2 * logRatio * (randomWalkStep / time);
        final double vol = volatility.getDecimal();
        final double exponentDenominator = vol * vol;
        final double exponentArgument = Math.exp(exponentNumerator / exponentDenominator);
        double normalDistributionArgumentA = (logRatio - randomWalkStep) / timeAdjustedVolatility;
        double normalDistributionArgumentB = (-logRatio - randomWalkStep) / timeAdjustedVolatility;
        // For a strike below the stock, the barrier is approached from above, so both arguments
        // flip sign. Example: a strike equal to the stock gives logRatio 0, an exponent of 1 and a
        // = b, so not touching comes out as 0.
        if (strikePrice < stockPrice) {
            normalDistributionArgumentA = -1 * normalDistributionArgumentA;
            normalDistributionArgumentB = -1 * normalDistributionArgumentB;
        }
        final double normalDistributionA = NormalDistribution.CND(normalDistributionArgumentA);
        final double normalDistributionB = NormalDistribution.CND(normalDistributionArgumentB);
        final double probabilityOfNotTouching = normalDistributionA - exponentArgument * normalDistributionB;
        return Percent.fromDecimal(probabilityOfNotTouching);
    }
}
