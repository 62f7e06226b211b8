/*
 * Models an underlying's future price from its last price, an implied volatility and a fractional
 * days-to-expiration count. The constructor derives a time-adjusted volatility once and builds
 * everything else from it: the one-standard-deviation move in price units, a log-normal
 * distribution around the log of the price, a normal distribution, and bounds at one, two and
 * three deviations. All of these sit in final fields, so a helper never changes after it is built.
 * Static factories read the price from a quote and the volatility and days from an expiration.
 * isSimilar compares two helpers against a percentage tolerance, and probability queries use the
 * log-normal distribution.
 */
package com.cylania.math.util;

import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.QuoteExpiration;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.LogNormalDistribution;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Percent;

public class DistributionHelper {

    /**
     * A price range from lowerBound to upperBound, exposed to JavaScript as two properties.
     */
    public static class Bounds {

        public static Bounds createBoundsFromStandardDeviation(final double average, final double oneStdDevMove,
                                                               final double range) {
            final double step = oneStdDevMove * range;
            // The lower bound is clamped at zero but the upper one is not, so wide ranges come out
            // lopsided. For example, average 100, move 8 and range 3 give step 24 and bounds [76,
            // 124], while move 40 gives step 120 and bounds [0, 220].
            final double lowerBound = Math.max(0, average - step);
            final double upperBound = average + step;
            return new Bounds(lowerBound, upperBound);
        }

        private final double lowerBound, upperBound;

        public Bounds(double lowerBound, double upperBound) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
        }

        @JsProperty
        public double getLowerBound() {
            return lowerBound;
        }

        @JsProperty
        public double getUpperBound() {
            return upperBound;
        }
    }

    /**
     * Default tolerance for the two-argument isSimilar: a 10 percent relative difference.
     */
    public static final Percent DISTRIBUTION_TOLERANCE = Percent.fromPercent(10);

    public static boolean isSimilar(final DistributionHelper prev, final DistributionHelper next) {
        return isSimilar(prev, next, DISTRIBUTION_TOLERANCE);
    }

    /**
     * Checks average, volatility decimal and days in that order and returns false at the first one
     * whose difference, relative to prev's value, exceeds the tolerance. A difference equal to the
     * tolerance still passes. For example, with prev average 100, a next average of 109 gives 0.09
     * and passes, while 111 gives 0.11 and fails.
     */
    public static boolean isSimilar(final DistributionHelper prev, final DistributionHelper next,
                                    final Percent tolerance) {
        final double toleranceDecimal = tolerance.getDecimal();
        final double averageRatio = Math.abs(prev.average - next.average) / prev.average;
        if (averageRatio > toleranceDecimal) {
            return false;
        }
        final double ivRatio = Math.abs(prev.volatility.getDecimal() - next.volatility.getDecimal())
                / prev.volatility.getDecimal();
        if (ivRatio > toleranceDecimal) {
            return false;
        }
        final double daysRatio = Math.abs(prev.daysToExpiration - next.daysToExpiration) / prev.daysToExpiration;
        if (daysRatio > toleranceDecimal) {
           return false;
        }
        return true;
    }

    /**
     * Uses the expiration's own implied volatility and the time from the current clock to its
     * expiration date, so two calls at different moments give different days values.
     */
    @JsMethod
    public static DistributionHelper withStockQuoteAndQuoteExpiration(final UnderlyingQuote stockQuote,
                                                                      final QuoteExpiration quoteExpiration) {
        final Percent implVol = quoteExpiration.getImpliedVolatility();
        final double daysToExpiration = OptionUtil.daysToExpirationFraction(System.currentTimeMillis(),
                quoteExpiration.getExpirationDate());
        return withQuotePercentAndDaysFraction(stockQuote, implVol, daysToExpiration);
    }

    /**
     * Returns null for a null expiration. Unlike the QuoteExpiration variant, the volatility here
     * comes from OptionUtil.lookupVolatilityIndex using the quote and the expiration.
     */
    public static DistributionHelper withStockQuoteAndOptionExpiration(final UnderlyingQuote stockQuote,
                                                                       final OptionExpiration optionExpiration) {
        if (optionExpiration == null) {
            return null;
        }
        final Percent implVol = OptionUtil.lookupVolatilityIndex(stockQuote, optionExpiration);
        final double daysToExpiration = OptionUtil.daysToExpirationFraction(System.currentTimeMillis(),
                optionExpiration.getDate());
        return withQuotePercentAndDaysFraction(stockQuote, implVol, daysToExpiration);
    }

    /**
     * The distribution centres on the quote's last price; volatility and days pass through
     * unchanged.
     */
    public static DistributionHelper withQuotePercentAndDaysFraction(final Quote quote,
                                                                     final Percent impliedVolatility,
                                                                     final double daysToExpiration) {
        final double average = quote.getLast();
        return new DistributionHelper(average, impliedVolatility, daysToExpiration);
    }

    private final double average;
    /**
     * Volatility scaled to the days to expiration by BlackScholes; the move, both distributions
     * and all bounds derive from it.
     */
    private final double timeAdjustedVolatility;
    /**
     * Equals average times timeAdjustedVolatility, in price units.
     */
    private final double oneStandardDeviationMove;
    private final LogNormalDistribution logNormalDistribution;
    private final NormalDistribution normalDistribution;
    private final Bounds oneStandardDeviationBounds,
            twoStandardDeviationBounds,
            threeStandardDeviationBounds;
    private final Percent volatility;
    private final double daysToExpiration;

    /**
     * The order of assignments matters: timeAdjustedVolatility must be set before the move, and
     * the move before createBounds, because createBounds reads this.oneStandardDeviationMove. For
     * example, average 100 with a time-adjusted volatility of 0.08 gives move 8, LogNormal(ln 100,
     * 0.08), Normal(100, 8) and one-deviation bounds [92, 108].
     */
    public DistributionHelper(final double average, final Percent volatility, final double daysToExpiration) {
        this.average = average;
        this.volatility = volatility;
        this.daysToExpiration = daysToExpiration;
        this.timeAdjustedVolatility = BlackScholes.timeAdjustedVolatilityForDays(volatility, daysToExpiration);
        this.oneStandardDeviationMove = average * timeAdjustedVolatility;
        this.logNormalDistribution = new LogNormalDistribution(Math.log(average), timeAdjustedVolatility);
        this.normalDistribution = new NormalDistribution(average, oneStandardDeviationMove);
        this.oneStandardDeviationBounds = createBounds(1.0);
        this.twoStandardDeviationBounds = createBounds(2.0);
        this.threeStandardDeviationBounds = createBounds(3.0);
    }

    /**
     * Computes bounds for any multiple of the move, including fractional ones such as 1.5; the
     * three stored bounds are this method's result for 1, 2 and 3.
     */
    public Bounds createBounds(final double deviations) {
        return Bounds.createBoundsFromStandardDeviation(this.average, this.oneStandardDeviationMove, deviations);
    }

    /**
     * Maps a cumulative probability to the price at which the log-normal distribution reaches it.
     */
    public double inverseCumulativeDistribution(final double cummlativeDistribution) {
        return this.logNormalDistribution.inverseCumulativeProbability(cummlativeDistribution);
    }

    /**
     * Probability under the log-normal model that the price ends at or below value.
     */
    public double cumulativeDistribution(final double value) {
        return this.logNormalDistribution.cumulativeProbability(value);
    }

    /**
     * Probability that the price ends between the two values, found as the difference of the two
     * cumulative values. Returns NaN when rightValue is below leftValue, and 0 when the two are
     * equal.
     */
    public double cumulativeDistribution(final double leftValue, final double rightValue) {
        if (rightValue < leftValue) return Double.NaN;
        final double leftDensity = cumulativeDistribution(leftValue);
        final double rightDensity = cumulativeDistribution(rightValue);
        return rightDensity - leftDensity;
    }

    public double getAverage() {
        return average;
    }

    public double getTimeAdjustedVolatility() {
        return timeAdjustedVolatility;
    }

    @JsProperty
    public double getOneStandardDeviationMove() {
        return oneStandardDeviationMove;
    }

    public LogNormalDistribution getLogNormalDistribution() {
        return logNormalDistribution;
    }

    public NormalDistribution getNormalDistribution() {
        return normalDistribution;
    }

    @JsProperty
    public Bounds getOneStandardDeviationBounds() {
        return oneStandardDeviationBounds;
    }

    @JsProperty
    public Bounds getTwoStandardDeviationBounds() {
        return twoStandardDeviationBounds;
    }

    @JsProperty
    public Bounds getThreeStandardDeviationBounds() {
        return threeStandardDeviationBounds;
    }

    @JsProperty
    public Percent getVolatility() {
        return volatility;
    }

    public double getDaysToExpiration() {
        return daysToExpiration;
    }
}
