/*
 * Checks which price steps an order gets: equity options, stocks, futures options and bond futures
 * each step on their own grid, and several steps at once stay on that grid. ES and ZB contracts
 * are registered once before all tests. The steps of futures and their options, and notional
 * multipliers, come from registered contracts looked up by security.
 */
package com.cylania.trade.util;

import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cylania.TradeFixtures;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Price steps chosen for an order's legs, and the notional multiplier of a registered
 * futures contract.
 */
class TickSizeTest {
    /**
     * 10 January 2024, so "H4" is March 2024.
     */
    private static final Date NOW = new Date(1_704_880_800_000L);
    /**
     * Set by registerContracts before any test runs and read by the tests afterwards.
     */
    private static FuturesContract es;
    private static FuturesContract zb;

    /**
     * Builds a contract whose root drops the leading slash; its underlying steps come from the sub
     * fraction and the tick size, and its option steps are the given config, or null for none.
     */
    private static FuturesContract contract(String symbol, String tickSize, long multiplier, double subFraction, PriceStepConfig optionSteps) {
        FuturesSecurity security = FuturesContractSymbolUtil.parseFuturesContract(symbol, NOW);
        return new FuturesContract(security, security.getRootSymbol().substring(1), 1, tickSize, Quantity.from(multiplier),
                1, subFraction, 1, null, security.getExpirationDate(), null, true, false, null, "XCME", null, null, false,
                FuturesContract.toUnderlyingStepConfig(subFraction, tickSize), optionSteps, null, null, false);
    }

    @BeforeAll
    static void registerContracts() {
        // ES: quarter-point ticks, multiplier 50 and equity-index option steps.
        es = contract("/ESH4", "0.25", 50, 0, PriceStepConfigUtil.FUTURE_OPTION_EQUITY_INDEX);
        // ZB: a tick of 0.03125, which is 1/32, multiplier 1000, sub fraction 0.5 and no option
        // steps.
        zb = contract("/ZBH4", "0.03125", 1000, 0.5, null);
        // Registered together so lookups by security or by root find them.
        FuturesContract.registerContracts(Arrays.asList(es, zb));
    }

    /**
     * Steps are chosen from a single buy leg and the given contract, or from the leg alone when
     * the contract is null.
     */
    private static PriceStepConfig stepsFor(Security security, FuturesContract contract) {
        List<OrderEntryLeg> legs = Collections.singletonList(leg(security, Action.BUY_TO_OPEN, 1));
        return PriceStepConfigUtil.determineConfig(legs, contract);
    }

    @Test
    void equityOptionsStepByPenniesToThreeDollarsThenByNickels() {
        PriceStepConfig steps = stepsFor(option(daysFrom(NOW.getTime(), 30), OptionType.CALL, 100), null);

        // Below three dollars the step is a penny, so 2.99 rises to 3.00. From 3.00 upward the
        // step is a nickel, and going down from 3.00 it is a penny again.
        assertEquals(3.00, steps.increment(2.99, false), 1e-9);
        assertEquals(3.05, steps.increment(3.00, false), 1e-9);
        assertEquals(2.99, steps.decrement(3.00, false), 1e-9);
        // Several steps at once land on the nickel grid, not on a grid of the whole move.
        assertEquals(3.15, steps.increment(3.05, false, 2), 1e-9);
        assertEquals(3.15, steps.decrement(3.25, false, 2), 1e-9);
        // Multi-leg orders always step by pennies.
        assertEquals(3.01, steps.increment(3.00, true), 1e-9);
        // SPY options keep penny steps above three dollars.
        assertEquals(3.01, PriceStepConfigUtil.getPriceStepConfig(Security.stock("SPY"), (FuturesContract) null, true).increment(3.00, false), 1e-9);
        // A stock steps by pennies even at 100.
        assertEquals(100.01, stepsFor(TradeFixtures.XYZ, null).increment(100.00, false), 1e-9);
    }

    @Test
    void futuresOptionsAndBondFuturesUseTheirContractsSteps() {
        Security esOption = TwSymbolUtil.INSTANCE.parse("./ESH4 EW3H4 240315C5000", NOW);
        // The option's lookup finds ES, whose option steps give a nickel below 5.00 and a quarter
        // from 5.00 up.
        PriceStepConfig optionSteps = stepsFor(esOption, FuturesContract.lookupContract(esOption));
        assertEquals(4.95, optionSteps.increment(4.90, false), 1e-9);
        assertEquals(5.25, optionSteps.increment(5.00, false), 1e-9);

        PriceStepConfig esSteps = stepsFor(es.getSecurity(), es);
        // The future itself steps by its 0.25 tick.
        assertEquals(4800.25, esSteps.increment(4800.00, false), 1e-9);

        // Bond futures move in 32nds of a point.
        PriceStepConfig bondSteps = stepsFor(zb.getSecurity(), zb);
        // One step up is 1/32; two steps down are 2/32.
        assertEquals(120 + 1 / 32.0, bondSteps.increment(120, false), 1e-9);
        assertEquals(120 - 2 / 32.0, bondSteps.decrement(120, false, 2), 1e-9);
    }

    @Test
    void registeredContractGivesItsNotionalMultiplier() {
        Security esh4 = TwSymbolUtil.INSTANCE.parse("/ESH4", NOW);
        Security esOption = TwSymbolUtil.INSTANCE.parse("./ESH4 EW3H4 240315C5000", NOW);

        // The multiplier of 50 is found both for the future and, through a leg list, for an option
        // on it.
        assertEquals(Quantity.from(50), FuturesContract.lookupNotionalMultiplier(esh4));
        assertEquals(Quantity.from(50), FuturesContract.lookupNotionalMultiplier(Collections.singletonList(leg(esOption, Action.BUY_TO_OPEN, 1))));
        // The root-only security finds the same contract, and an unknown contract counts as one.
        assertSame(es, FuturesContract.lookupContract(FuturesSecurity.rootOnly("/ES")));
        // /NQH4 is not registered and XYZ is a stock, so both count as one.
        assertEquals(Quantity.ONE, FuturesContract.lookupNotionalMultiplier(TwSymbolUtil.INSTANCE.parse("/NQH4", NOW)));
        assertEquals(Quantity.ONE, FuturesContract.lookupNotionalMultiplier(TradeFixtures.XYZ));
    }
}
