/*
 * Checks Black-Scholes prices for an at-the-money option against values worked out by hand, checks
 * that call and put agree by put-call parity, and checks how TimeUtil counts calendar days to an
 * expiration in New York time, with and without the AM-settled day taken off.
 */
package com.tastyworks.optiontheoretical;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tastyworks.optiontheoretical.util.TimeUtil;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;

/**
 * Option prices from the pricing model and the day count to expiration.
 */
class OptionTheoreticalTest {
    /**
     * Times are built in New York so that an evening instant falls on a later UTC date than the
     * local one.
     */
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

    private static OptionPricingInputs atTheMoney(boolean isCall, double time, Percent interestRate) {
        return new OptionPricingInputs()
                .setCall(isCall)
                .setSpotPrice(100)
                .setStrikePrice(100)
                .setVolatility(Percent.fromPercent(20))
                .setTime(time)
                .setInterestRate(interestRate);
    }

    @Test
    void callPriceOverOneYearWithoutRateOrYield() {
        // The dividend yield is left unset, so it counts as zero.
        double price = OptionPricingMathModel.BLACK_SCHOLES.theoreticalPrice(atTheMoney(true, 1, Percent.ZERO));

        // Here d1 = (0 + 0.2²/2)/0.2 = 0.1 and d2 = -0.1, so the call is 100·(N(0.1) − N(−0.1)) ≈
        // 7.966, which is inside the 0.005 tolerance.
        assertEquals(7.97, price, 0.005);
    }

    @Test
    void thirtyDayCallAndPutWithRateKeepParity() {
        double time = 30 / 365.;
        double call = OptionPricingMathModel.BLACK_SCHOLES.theoreticalPrice(atTheMoney(true, time, Percent.fromPercent(3)));
        double put = OptionPricingMathModel.BLACK_SCHOLES.theoreticalPrice(atTheMoney(false, time, Percent.fromPercent(3)));

        // With T = 30/365, σ√T ≈ 0.0573, d1 ≈ 0.072 and d2 ≈ 0.014, so the call is about 52.857 −
        // 99.754·0.5057 ≈ 2.410.
        assertEquals(2.41, call, 0.005);
        // C - P = S - K e^-rT
        assertEquals(100 - 100 * Math.exp(-0.03 * time), call - put, 1e-9);
    }

    @Test
    void amSettledExpiryCountsOneDayLess() {
        // 21:00 on Monday in New York is already Tuesday in UTC; the count uses the New York day.
        long now = ZonedDateTime.of(2026, 12, 14, 21, 0, 0, 0, NEW_YORK).toInstant().toEpochMilli();
        Date friday = Date.from(ZonedDateTime.of(2026, 12, 18, 9, 30, 0, 0, NEW_YORK).toInstant());
        long onFriday = ZonedDateTime.of(2026, 12, 18, 8, 0, 0, 0, NEW_YORK).toInstant().toEpochMilli();

        // Dec 14 to Dec 18 is four New York days; counted by UTC dates it would be three.
        assertEquals(4, TimeUtil.daysToExpiration(now, friday, false));
        assertEquals(3, TimeUtil.daysToExpiration(now, friday, true));
        // On the expiration day itself the AM-settled count is 0, not minus one.
        assertEquals(0, TimeUtil.daysToExpiration(onFriday, friday, true));
    }
}
