/*
 * Checks the pricing layer against closed-form expectations: an option price solved back to a spot
 * price, the profit equation of a debit vertical, per-expiration volatility binding, delta and
 * theta equations, intrinsic and extrinsic value, and gain at expiration. Most tests share one
 * expiration thirty days after a fixed clock value. They also share an input set with 20 percent
 * volatility and a 3 percent rate, so results never depend on the wall clock. Orders, legs and
 * quotes come from shared fixtures, and the expected numbers follow from strikes of 100 and the
 * vertical's 200 debit.
 */
package com.cylania.pricing;

import static com.cylania.TradeFixtures.callVertical;
import static com.cylania.TradeFixtures.chain;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.order;
import static com.cylania.TradeFixtures.quote;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.math.util.Equation;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.util.OptionGreeksUtil;
import com.cylania.ui.util.OptionGreekEquationUtil;
import com.cylania.ui.util.TheoInput;
import com.tastyworks.optiontheoretical.OptionPricingInputs;
import com.tastyworks.optiontheoretical.OptionPricingMathModel;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Theoretical prices and greeks, intrinsic/extrinsic value and gain at expiration.
 */
class PricingTest {
    /**
     * Fixed evaluation instant; every date in the file is derived from it, so expirations are
     * always exactly the stated number of days away.
     */
    private static final long NOW = 1_800_000_000_000L;
    private static final Date EXP = daysFrom(NOW, 30);

    /**
     * Builds a single-expiration input set; the theta test passes 2 here and uses q = 0.02 in its
     * parity formula, while the fixed 3 percent serves as r = 0.03.
     */
    private static TheoPricingInputs inputs(double dividendPercent) {
        TheoPricingInput input = new TheoPricingInput(EXP, EXP, Percent.fromPercent(dividendPercent), Percent.fromPercent(3), 100, Quantity.ONE);
        // Pins the evaluation time to NOW so time to expiration is exactly the 30 days to EXP, not
        // whatever remains when the test runs.
        input.setEvaluateAt(new Date(NOW));
        input.setImpliedVolatility(Percent.fromPercent(20));
        return TheoPricingInputs.singleton(EXP, input);
    }

    @Test
    void spotSolvedFromSingleOptionPriceMovesWithTrialSpot() {
        // Prices a call with trial spot 105, then hands that price to the single-option solver
        // with inputs built at 100; a solver that returned its starting spot unchanged would miss
        // the 0.05 tolerance by 5.
        OptionPricingInputs at105 = TheoPricingUtil.buildOptionPricingInputsWithDaysToExpiration(true, 105, 100, 0.20, 30, 0.03, 0);
        double price = OptionPricingMathModel.BLACK_SCHOLES.theoreticalPrice(at105);

        OptionPricingInputs at100 = TheoPricingUtil.buildOptionPricingInputsWithDaysToExpiration(true, 100, 100, 0.20, 30, 0.03, 0);
        double spot = TheoPricingUtil.theoreticalSpotPriceForSingle(price, at100, OptionPricingMathModel.BLACK_SCHOLES);

        assertEquals(105, spot, 0.05);
    }

    @Test
    void verticalEquationNetsValueAgainstOpeningDebit() {
        OrderEntry vertical = callVertical(EXP);
        // The equation maps an underlying price to the position's value net of the 200 opening
        // debit, for one unit of quantity.
        Equation equation = inputs(0).createEquation(OptionPricingMathModel.BLACK_SCHOLES, Cost.debit(200), vertical.getLegs(), Quantity.ONE);

        // Deep in the money the spread is worth about 500 less the 200 paid; far below it is worth nothing.
        assertEquals(300, equation.apply(200), 2);
        assertEquals(-200, equation.apply(50), 0.5);
        // The sign change between 100 and 110 brackets the breakeven, which the gain and
        // profitability tests put at 102.
        assertTrue(equation.apply(100) < 0 && equation.apply(110) > 0);
    }

    @Test
    void eachExpirationIsPricedAtItsOwnImpliedVolatility() {
        OptionChain chain = chain(EXP, daysFrom(NOW, 60));
        StockQuote xyz = quote(100, 20);
        // The two expirations get different volatilities on the quote, so binding to the wrong one
        // would show up as 40 instead of 20.
        xyz.getExpirations().findOrCreate(chain.getExpirations().get(0)).setImpliedVolatility(Percent.fromPercent(20));
        xyz.getExpirations().findOrCreate(chain.getExpirations().get(1)).setImpliedVolatility(Percent.fromPercent(40));

        TheoPricingInput near = TheoPricingInput.bindToOptionExpiration(new Date(NOW), Percent.fromPercent(3), xyz, chain.getExpirations().get(0));
        assertEquals(20, near.getImpliedVolatility().getPercent(), 1e-9);
    }

    @Test
    void longCallDeltaLiesBetweenZeroAndOnePerShare() {
        List<OrderEntryLeg> longCall = Collections.singletonList(leg(option(EXP, OptionType.CALL, 100), Action.BUY_TO_OPEN, 1));
        Equation delta = GreekEquationFactory.createEquation(GreekEquationFactory.DELTA, longCall, inputs(0));

        // The equation returns delta for the whole contract, so dividing by 100 gives the
        // per-share figure; with a positive rate and no dividend an at-the-money call sits a
        // little above one half.
        double perShare = delta.apply(100) / 100;
        assertTrue(perShare > 0.5 && perShare < 0.6, "at the money delta " + perShare);
        // Delta must rise with the underlying from 80 to 100 and stay below one per share even at
        // 120.
        assertTrue(delta.apply(80) < delta.apply(100) && delta.apply(120) / 100 < 1);
    }

    @Test
    void putThetaUsesPutDividendTerm() {
        // A nonzero dividend is needed here: with q = 0 the dividend term drops out of the parity
        // difference, so a put formula with the wrong dividend term would still pass.
        TheoPricingInputs inputs = inputs(2);
        OrderEntryLeg call = leg(option(EXP, OptionType.CALL, 100), Action.BUY_TO_OPEN, 1);
        OrderEntryLeg put = leg(option(EXP, OptionType.PUT, 100), Action.BUY_TO_OPEN, 1);
        double callTheta = GreekEquationFactory.createEquation(GreekEquationFactory.THETA, call, inputs).apply(100);
        double putTheta = GreekEquationFactory.createEquation(GreekEquationFactory.THETA, put, inputs).apply(100);

        // Put-call parity: call theta - put theta = (q S e^-qT - r K e^-rT) / 365 per share.
        double t = 30 / 365.0;
        // Worked through, T = 30/365 ≈ 0.0822 gives (1.9967 − 2.9926) / 365 × 100 ≈ −0.2728, so
        // the call's theta is about 0.27 per contract per day below the put's.
        double parity = (0.02 * 100 * Math.exp(-0.02 * t) - 0.03 * 100 * Math.exp(-0.03 * t)) / 365 * 100;
        assertEquals(parity, callTheta - putTheta, 1e-6);
    }

    @Test
    void putThetaOfEachGreekUtilTakesThePutDividendTerm() {
        // The 3 and 2 percent values match r = 0.03 and q = 0.02 in the parity formula below, and
        // 20 percent is the volatility both calls use.
        TheoInput input = new TheoInput(null, Percent.fromPercent(20), 30, Percent.fromPercent(3), Percent.fromPercent(2));
        Map<Date, TheoInput> inputs = Collections.singletonMap(EXP, input);
        OrderEntryLeg call = leg(option(EXP, OptionType.CALL, 100), Action.BUY_TO_OPEN, 1);
        OrderEntryLeg put = leg(option(EXP, OptionType.PUT, 100), Action.BUY_TO_OPEN, 1);

        // Put-call parity: call theta - put theta = (q S e^-qT - r K e^-rT) / 365 per share.
        double t = input.time;
        double parity = (0.02 * 100 * Math.exp(-0.02 * t) - 0.03 * 100 * Math.exp(-0.03 * t)) / 365 * 100;
        // Both the direct greek computation and the equation built from the date-keyed input map
        // must meet the same parity, each with dividend and rate passed in explicitly.
        assertEquals(parity, OptionGreeksUtil.computeTheo(call, input, 100, input.dividendYield, input.interestRate).theta
                - OptionGreeksUtil.computeTheo(put, input, 100, input.dividendYield, input.interestRate).theta, 1e-6);
        assertEquals(parity, OptionGreekEquationUtil.createEquation(OptionGreekEquationUtil.Greek.THETA, call, inputs, input.dividendYield, input.interestRate).apply(100)
                - OptionGreekEquationUtil.createEquation(OptionGreekEquationUtil.Greek.THETA, put, inputs, input.dividendYield, input.interestRate).apply(100), 1e-6);
    }

    @Test
    void intrinsicValueOfCallsAndPuts() {
        Security call = option(EXP, OptionType.CALL, 100);
        Security put = option(EXP, OptionType.PUT, 100);

        // With Quantity.ONE the static value is per share: 105 − 100 = 5 for the call, while the
        // put is out of the money and has none.
        assertEquals(5, IntrinsicValueCalculator.intrinsicValueAtPrice(call, 105, Quantity.ONE), 1e-9);
        assertEquals(0, IntrinsicValueCalculator.intrinsicValueAtPrice(put, 105, Quantity.ONE), 1e-9);
        // Closing a long call comes out as a credit for the whole contract, 5 × 100 = 500.
        assertEquals(Cost.credit(500), IntrinsicValueCalculator.closingIntrinsicValueAtPrice(leg(call, Action.BUY_TO_OPEN, 1), 105, Quantity.ONE));
        // A NaN price is rejected with an exception rather than passed on as a NaN value.
        assertThrows(IllegalArgumentException.class, () -> IntrinsicValueCalculator.intrinsicValueAtPrice(call, Double.NaN, Quantity.ONE));
    }

    @Test
    void extrinsicValueOfOrderIsPriceAboveIntrinsic() {
        OrderEntry longCall = order(OrderType.LIMIT, 6.50, StrategyPlay.OPTION_LONG_CALL, leg(option(EXP, OptionType.CALL, 100), Action.BUY_TO_OPEN, 1));
        FuturesContractHelper.Wrapped noFutures = new FuturesContractHelper.Wrapped(null);

        // The limit price of 6.50 against an intrinsic value of 5 with the underlying at 105
        // leaves 1.50 per share, a 150 debit for the contract.
        Cost extrinsic = new ExtrinsicValueService().calcExtrinsicValueForOrderEntry(longCall, quote(105, 20), noFutures);

        assertEquals(Cost.debit(150), extrinsic);
        // Here the quantity of 100 multiplies the per-share figure: 2.50 − (102 − 100) = 0.50,
        // times 100 = 50.
        assertEquals(50, ExtrinsicValueService.extrinsicValueAtPrice(option(EXP, OptionType.CALL, 100), 102, 2.50, Quantity.from(100)), 1e-9);
        OrderEntry stockOnly = order(OrderType.LIMIT, 100, StrategyPlay.STOCK_LONG, leg(com.cylania.TradeFixtures.XYZ, Action.BUY_TO_OPEN, 100));
        // An order whose only leg is stock has no extrinsic value to report and yields null rather
        // than zero.
        assertNull(new ExtrinsicValueService().calcExtrinsicValueForOrderEntry(stockOnly, quote(105, 20), noFutures));
    }

    @Test
    void gainAtExpirationOfVertical() {
        List<OrderEntryLeg> legs = callVertical(EXP).getLegs();

        // At 110 the vertical holds its full value and gains 300 over the 200 debit; at 95 it
        // expires worthless and loses the whole debit.
        assertEquals(Cost.credit(300), GainCalculator.calculate(legs, Cost.debit(200), 110, Quantity.ONE));
        assertEquals(Cost.debit(200), GainCalculator.calculate(legs, Cost.debit(200), 95, Quantity.ONE));
        // At 102 the expiring value equals the debit paid, so the gain is exactly zero; this is
        // the breakeven the profitability tests expect.
        assertEquals(Cost.ZERO, GainCalculator.calculate(legs, Cost.debit(200), 102, Quantity.ONE));
    }
}
