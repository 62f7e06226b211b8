/*
 * Black-Scholes pricing with a continuous dividend yield. theoreticalPriceDetailed computes sigma
 * sqrt T once and passes it to computeD1. It then derives d2 from that value and discounts the
 * strike and the spot before applying the cumulative normal. Day counts become years through
 * daysInFractionOfYear, which reads the clock for same-day expirations, so those results change
 * during the day. Absent rates fall back to zero through decimalOrZero.
 */
package com.tastyworks.optiontheoretical;

import com.tastyworks.optiontheoretical.distribution.NormalDistribution;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import tasty.common.Percent;

/**
 * Black-Scholes terms with rates as {@link Percent} and time in years. A rate or dividend yield
 * that is not present counts as zero.
 */
public final class BlackScholes {
    /**
     * The zone of the session close, used only when the day count is zero.
     */
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    private static final LocalTime SESSION_CLOSE = LocalTime.of(16, 0);
    private static final double MINUTES_IN_SESSION = 6.5 * 60;

    private BlackScholes() {
    }

    /**
     * Volatility scaled to the horizon, sigma times sqrt(T). For example, 20% over one year gives
     * 0.2. A NaN volatility gives NaN.
     */
    public static double timeAdjustedVolatility(Percent volatility, double time) {
        // Unlike the rates, the volatility is used as given, with no fallback to zero.
        return volatility.getDecimal() * Math.sqrt(time);
    }

    /**
     * Same as {@link #timeAdjustedVolatility(Percent, double)} with the days turned into years.
     * Zero days uses the minutes left in today's session.
     */
    public static double timeAdjustedVolatilityForDays(Percent volatility, double daysToExpiration) {
        return timeAdjustedVolatility(volatility, daysInFractionOfYear(daysToExpiration));
    }

    /**
     * d1 = (ln(S/K) + (r - q + sigma^2/2)T) / (sigma sqrt T). With S = K = 100, r = q = 0, sigma =
     * 20% and T = 1: (0 + 0.02) / 0.2 = 0.1.
     */
    public static double computeD1(double spotPrice, double strikePrice, Percent volatility, double time, Percent interestRate, double timeAdjustedVolatility, Percent dividendYield) {
        double sigma = volatility.getDecimal();
        // The drift term. With r = 5%, q = 0, sigma = 20% and T = 1, it is (0.05 + 0.02) × 1 =
        // 0.07.
        double timeFactor = (decimalOrZero(interestRate) - decimalOrZero(dividendYield) + sigma * sigma / 2.) * time;
        // timeAdjustedVolatility must equal sigma sqrt T for the formula to hold; it is passed in
        // so it is computed once. If it is 0, the quotient is infinite, or NaN when the numerator
        // is 0 too.
        return (Math.log(spotPrice / strikePrice) + timeFactor) / timeAdjustedVolatility;
    }

    /**
     * Call = S e^-qT N(d1) - K e^-rT N(d2). Put = K e^-rT N(-d2) - S e^-qT N(-d1), with d2 = d1 -
     * sigma sqrt T.
     */
    static OptionPricingDetailedResult theoreticalPriceDetailed(boolean isCall, double spotPrice, double strikePrice, Percent volatility, double time, Percent interestRate, Percent dividendYield) {
        double sigmaAdj = timeAdjustedVolatility(volatility, time);
        double d1 = computeD1(spotPrice, strikePrice, volatility, time, interestRate, sigmaAdj, dividendYield);
        // With the example from computeD1, d2 = 0.1 - 0.2 = -0.1.
        double d2 = d1 - sigmaAdj;
        // The strike discounted at the interest rate, K e^-rT.
        double xert = strikePrice * Math.exp(-decimalOrZero(interestRate) * time);
        // The spot reduced by the dividend yield, S e^-qT.
        double spotWithDivYield = spotPrice * Math.exp(-decimalOrZero(dividendYield) * time);

        OptionPricingDetailedResult result = new OptionPricingDetailedResult();
        if (isCall) {
            // With S = K = 100, r = q = 0, sigma = 20% and T = 1: 100 × N(0.1) - 100 × N(-0.1) ≈
            // 100 × (0.5398 - 0.4602), which is about 7.97.
            result.theoreticalPrice = spotWithDivYield * NormalDistribution.CND(d1) - xert * NormalDistribution.CND(d2);
        } else {
            // With the same inputs the put is also about 7.97, since call minus put equals S - K =
            // 0 when both rates are zero.
            result.theoreticalPrice = xert * NormalDistribution.CND(-d2) - spotWithDivYield * NormalDistribution.CND(-d1);
        }
        return result;
    }

    /**
     * Days over a 365-day year. Zero days becomes the minutes left until today's 16:00 New York
     * close, at least one, as a share of the 390-minute session.
     */
    private static double daysInFractionOfYear(double daysToExpiration) {
        // Exact comparison: only a day count of exactly 0 takes the intraday path, while 0.5 days
        // is used as 0.5 / 365.
        if (0 == daysToExpiration) {
            ZonedDateTime now = ZonedDateTime.now(NEW_YORK);
            // now.with(SESSION_CLOSE) is today's 16:00 in New York. After the close the gap is
            // zero or negative, and max raises it to 1 minute.
            long minutesUntilClosing = Math.max(1, ChronoUnit.MINUTES.between(now, now.with(SESSION_CLOSE)));
            // For example, at 13:00 there are 180 minutes left: 180 / 390 / 365 ≈ 0.00126 years.
            return minutesUntilClosing / MINUTES_IN_SESSION / 365.;
        }
        // Calendar days: 30 days gives about 0.0822 years.
        return daysToExpiration / 365.;
    }

    private static double decimalOrZero(Percent percent) {
        // Null and NaN rates count as zero, so callers may leave them unset.
        return Percent.isPresent(percent) ? percent.getDecimal() : 0;
    }
}
