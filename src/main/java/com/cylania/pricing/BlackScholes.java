/*
 * Prices options with the Black-Scholes formula, including a continuous dividend yield. Day counts
 * become year fractions through OptionUtil.daysInFractionOfYear. Every pricing overload ends in
 * theoreticalPriceDetailedWithTime, which also records the intermediate terms. On top of that
 * price, the class totals the theoretical cost of option and stock legs and finds, with
 * RootFinder, the spot price at which a price or cost is reached, searching within three
 * volatility-scaled spot widths of the current spot.
 */
package com.cylania.pricing;

import com.cylania.math.roots.RootFinder;
import com.cylania.math.util.Equation;
import com.cylania.math.util.GainCostEquation;
import com.cylania.pop.PopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.OptionUtil;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;

import java.util.Collection;
import java.util.List;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;

@Deprecated
public final class BlackScholes {
    private BlackScholes() {
    }

    /**
     * Holds the inputs and intermediate terms of one pricing. The price is a minus b.
     * daysToExpiration is filled in only on the day-based path and stays 0.0 when the price comes
     * straight from a time in years.
     */
    public static class DetailedResult {
        public boolean isCall;

        public double spotPrice;
        public double strikePrice;
        public double volatility;
        public double daysToExpiration;
        public double interestRate;
        public double sigmaAdj;

        public double d1;
        public double d2;
        public double xert;
        public double a;
        public double b;

        public double time;
        public double dividendYield;
        public double theoreticalPrice;
    }

    public static class Input {
        public boolean isCall;
        public double spotPrice;
        public double strikePrice;
        public double volatility;
        public double daysToExpiration;
        public double interestRate;
        public double dividendYield;
    }

    /**
     * Copies only the interest rate, the day-count value and the volatility. isCall, spotPrice,
     * strikePrice and dividendYield keep their defaults of false and 0.0, so the caller must set
     * them.
     */
    public static Input fromPopInput(PopService.Input popInput){
        if(null == popInput) {
            return null;
        }
        Input bsInput = new Input();
        bsInput.interestRate = popInput.interestRate.getDecimal();
        bsInput.daysToExpiration = OptionUtil.daysInFractionOfYear(popInput.daysToExpiration);
        bsInput.volatility = popInput.volatility.getDecimal();
        return bsInput;
    }

    public static double theoreticalPrice(Input input) {
        return theoreticalPrice(
                input.isCall,
                input.spotPrice,
                input.strikePrice,
                input.volatility,
                input.daysToExpiration,
                input.interestRate,
                input.dividendYield
        );
    }

    public static double theoreticalPrice(boolean isCall, double spotPrice, double strikePrice, double volatility, double daysToExpiration, double interestRate, double dividendYield) {
        DetailedResult result = theoreticalPriceDetailed(isCall, spotPrice, strikePrice, volatility, daysToExpiration, interestRate, dividendYield);
        return result.theoreticalPrice;
    }

    /**
     * Gives sigma times the square root of T. For example, volatility 0.30 over T 0.25 gives 0.15.
     */
    public static double timeAdjustedVolatility(double volatility, double time) {
        return volatility * Math.sqrt(time);
    }

    public static double timeAdjustedVolatilityForDays(double volatility, double daysToExpiration) {
        return timeAdjustedVolatility(volatility, OptionUtil.daysInFractionOfYear(daysToExpiration));
    }

    /**
     * Computes (r minus sigma squared over 2) times T, with r taken from
     * PricingUtil.INTEREST_RATE_PERCENT rather than from an argument.
     */
    public static double randomWalkForVolatility(double volatility, double daysToExpiration) {
        double time = OptionUtil.daysInFractionOfYear(daysToExpiration);
        return (PricingUtil.INTEREST_RATE_PERCENT.getDecimal() - 0.5 * volatility * volatility) * time;
    }

    public static double computeD1(double spotPrice, double strikePrice, double volatility, double time, double interestRate, double dividendYield) {
        double sigmaAdj = timeAdjustedVolatility(volatility, time);
        return computeD1(spotPrice, strikePrice, volatility, time, interestRate, sigmaAdj, dividendYield);
    }

    /**
     * Computes d1 as (ln(S/X) plus (r minus q plus sigma squared over 2) times T) divided by the
     * given time-adjusted volatility. Volatility feeds sigma squared and the divisor is taken as
     * passed, so the two must agree. With S = X = 100, sigma 0.2, T 1, r 0.05 and q 0, the
     * numerator is 0 + 0.07 and d1 is 0.07 / 0.2 = 0.35. A zero divisor yields an infinite or NaN
     * result.
     */
    public static double computeD1(double spotPrice, double strikePrice, double volatility, double time, double interestRate, double timeAdjustedVolatility, double dividendYield) {
        double d1;
        double ratio = Math.log(spotPrice / strikePrice);
        double sigma2 = volatility * volatility;
        double sigma2By2 = sigma2 / 2.;
        double timeFactor = (interestRate - dividendYield + sigma2By2) * time;
        double d1Numerator = ratio + timeFactor;
        d1 = d1Numerator / timeAdjustedVolatility;
        return d1;
    }

    public static DetailedResult theoreticalPriceDetailedWithTime(boolean isCall, double spotPrice, double strikePrice, double volatility, double time, double interestRate, double dividendYield) {
        double S = spotPrice;
        double X = strikePrice;
        double T = time;

        DetailedResult result = new DetailedResult();
        result.isCall = isCall;
        result.spotPrice = spotPrice;
        result.strikePrice = strikePrice;
        result.volatility = volatility;
        result.interestRate = interestRate;
        result.time = time;
        result.dividendYield = dividendYield;

        double sigmaAdj = timeAdjustedVolatility(volatility, T);
        result.sigmaAdj = sigmaAdj;

        double d1 = computeD1(spotPrice, strikePrice, volatility, time, interestRate, sigmaAdj, dividendYield);
        result.d1 = d1;

        // Continuing the example, d2 is 0.35 - 0.2 = 0.15.
        double d2 = d1 - sigmaAdj;
        result.d2 = d2;

        // This is the strike discounted at the risk-free rate; 100 discounted at r 0.05 over T 1
        // is about 95.12.
        double xert = X * Math.exp(-interestRate * T);
        result.xert = xert;

        // This discount factor equals 1 when the dividend yield is zero.
        double ertWithDivYield = Math.exp(-dividendYield * T);

        double a;
        double b;

        // For a call, a is S·e^(-qT)·N(d1) and b is X·e^(-rT)·N(d2). For a put, a is
        // X·e^(-rT)·N(-d2) and b is S·e^(-qT)·N(-d1). In the example the call gives about 63.68 -
        // 53.23 = 10.45.
        if (isCall) {
            a = S  * ertWithDivYield * NormalDistribution.CND(d1);
            b = xert * NormalDistribution.CND(d2);
        } else {
            a = xert * NormalDistribution.CND(-d2);
            b = S  * ertWithDivYield * NormalDistribution.CND(-d1);
        }

        result.a = a;
        result.b = b;

        result.theoreticalPrice = a - b;

        return result;
    }

    public static DetailedResult theoreticalPriceDetailed(BlackScholes.Input input) {
        return theoreticalPriceDetailed(
                input.isCall,
                input.spotPrice,
                input.strikePrice,
                input.volatility,
                input.daysToExpiration,
                input.interestRate,
                input.dividendYield
        );
    }

    /**
     * Converts days to a year fraction once, then stores the original day count on the result.
     */
    public static DetailedResult theoreticalPriceDetailed(boolean isCall, double spotPrice, double strikePrice, double volatility, double daysToExpiration, double interestRate, double dividendYield) {
        double time = OptionUtil.daysInFractionOfYear(daysToExpiration);

        DetailedResult result = theoreticalPriceDetailedWithTime(isCall, spotPrice, strikePrice, volatility, time, interestRate, dividendYield);
        result.daysToExpiration = daysToExpiration;
        return result;
    }


    /**
     * Finds the spot x at which optionPrice minus the price at x crosses zero, within a tolerance
     * of .01. The search band is spot ± 3·spot·volatility, with its lower end clamped at 0. Spot
     * 100 and volatility 0.2 give [40, 160]; volatility 0.5 gives [0, 250].
     */
    public static double theoreticalSpotPriceForSingle(double optionPrice, Input input) {
        Equation equation = new Equation() {
            @Override
            public double apply(double x) {
                return optionPrice - BlackScholes.theoreticalPrice(
                        input.isCall,
                        x,
                        input.strikePrice,
                        input.volatility,
                        input.daysToExpiration,
                        input.interestRate,
                        input.dividendYield
                );
            }
        };

        double stdDev = input.spotPrice * input.volatility * 3;

        double lowerBound = Math.max(0, input.spotPrice - stdDev);
        double upperBound = input.spotPrice + stdDev;
        return RootFinder.DEFAULT.findRoot(equation, lowerBound, upperBound, .01);
    }

    public static Cost theoreticalCost(double stockPrice, List<? extends SecurityEntry> securityEntries, Input input) {
        return theoreticalCost(stockPrice, (Collection<? extends SecurityEntry>) securityEntries, input);
    }

    /**
     * Returns null for a NaN stock price or when any option leg prices to a non-real value;
     * otherwise the builder is turned into a Cost.
     */
    public static Cost theoreticalCost(double stockPrice, Collection<? extends SecurityEntry> securityEntries, Input input) {
        if(Double.isNaN(stockPrice)) {
            return null;
        }
        CostBuilder cost = new CostBuilder();
        if (null == theoreticalCost(cost, stockPrice, securityEntries, input)) return null;
        return cost.toCost();
    }

    /**
     * Adds each entry's theoretical value into the builder passed in and returns that same
     * builder. The year fraction is computed once for every leg. When null is returned,
     * adjustments from earlier legs remain in the builder. Any asset type other than OPTION or
     * STOCK throws.
     */
    public static CostBuilder theoreticalCost(CostBuilder cost, double stockPrice, Collection<? extends SecurityEntry> securityEntries, BlackScholes.Input input) {
        double time = OptionUtil.daysInFractionOfYear(input.daysToExpiration);
        for (SecurityEntry securityEntry : securityEntries) {
            switch (securityEntry.getAssetType()) {
                case OPTION:
                    DetailedResult result = theoreticalPriceDetailedWithTime(securityEntry.isCall(), stockPrice, securityEntry.getStrikePrice(), input.volatility, time, input.interestRate, input.dividendYield);
                    // The per-unit price is scaled by the leg's deliverable quantity.
                    double theoPrice = result.theoreticalPrice * securityEntry.getDeliverableQuantity().toDouble();
                    // On a NaN or infinite option value, stops and returns null, since the cost
                    // cannot be completed.
                    if(!NumberUtil.isReal(theoPrice)) {
                        return null;
                    }
                    // The absolute value is used, so the direction of the amount comes only from
                    // the leg's cost effect.
                    cost.adjust(Math.abs(theoPrice), securityEntry.getCostEffect());
                    break;
                case STOCK:
                    double gain = stockPrice * securityEntry.getDeliverableQuantity().toDouble();
                    cost.adjust(gain, securityEntry.getCostEffect());
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled asset type: " + securityEntry.getAssetType());
            }
        }
        return cost;
    }

    /**
     * Searches for the spot at which the equation crosses zero, over the same band and tolerance
     * as theoreticalSpotPriceForSingle. calcCost nets the entries' theoretical cost at x against
     * orderEntryCost by adjusting with the opposite effect, and yields null whenever the entries
     * cannot be priced.
     */
    public static double theoreticalSpotPriceForEntries(Cost orderEntryCost, List<? extends SecurityEntry> securityEntries, Input input) {
        Equation equation = new GainCostEquation() {
            @Override
            public Cost calcCost(double x) {
                Cost theoCost = BlackScholes.theoreticalCost(x, securityEntries, input);
                if (null == theoCost) return null;
                return orderEntryCost.adjust(theoCost.getValue(), theoCost.getEffect().getOpposite());
            }
        };

        double stdDev = input.spotPrice * input.volatility * 3;

        double lowerBound = Math.max(0, input.spotPrice - stdDev);
        double upperBound = input.spotPrice + stdDev;
        return RootFinder.DEFAULT.findRoot(equation, lowerBound, upperBound, .01);
    }

    public static double dividendFactor(double dividendYield, double time) {
        return Math.exp(-dividendYield * time);
    }

    /**
     * A missing yield gives a factor of 1, which applies no dividend discount.
     */
    public static double dividendFactor(Percent dividendYield, double time) {
        if(!Percent.isPresent(dividendYield)) {
            return 1;
        }
        return dividendFactor(dividendYield.getDecimal(), time);
    }
}
