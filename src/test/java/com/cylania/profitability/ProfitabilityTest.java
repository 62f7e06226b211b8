/*
 * Runs the profitability service over the shared call vertical and checks its limits, zones and
 * breakeven text, plus the fixed results for futures and unpriced orders. A single service with no
 * futures data is shared by all tests. The helper passes empty maps for the two lookup arguments,
 * so only the order itself drives each result.
 */
package com.cylania.profitability;

import static com.cylania.TradeFixtures.callVertical;
import static com.cylania.TradeFixtures.daysFrom;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cylania.TradeFixtures;
import com.cylania.profitability.calculation.ProfitabilityContext;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Profitability of an order: zones, breakevens, max gain and loss.
 */
class ProfitabilityTest {
    private static final Date EXP = daysFrom(1_800_000_000_000L, 30);
    /**
     * Created around a null futures helper, so no futures contract data is available to any test.
     */
    private final ProfitabilityService service = new ProfitabilityService(new FuturesContractHelper.Wrapped(null));

    private ProfitabilityResult calculate(OrderEntry order) {
        return service.calculate(order, Collections.emptyMap(), Collections.emptyMap());
    }

    @Test
    void boughtCallVerticalHasCappedGainLossAndOneBreakeven() {
        ProfitabilityResult result = calculate(callVertical(EXP));

        assertEquals(Cost.credit(300), result.getMaxGain());
        assertEquals(Cost.debit(200), result.getMaxLoss());
        // Zones run in price order: up to 102 the loss reaches its extreme of 200, and above it
        // the gain reaches 300.
        List<ProfitabilityZone> zones = result.getProfitabilityZones();
        assertEquals(2, zones.size());
        assertEquals(102, zones.get(0).getMaxBound(), 1e-9);
        assertEquals(Cost.debit(200), zones.get(0).getExtremeCost());
        assertEquals(Cost.credit(300), zones.get(1).getExtremeCost());
        // Asked for the credit side, the explanation names the boundary where the profitable zone
        // begins.
        assertEquals("If the price of XYZ winds up greater than 102.00",
                ProfitabilityService.explanation(CostEffect.CREDIT, TradeFixtures.XYZ, zones));
    }

    @Test
    void unknownStrategyFallsBackToIterativeZonesWithSameExtremes() {
        OrderEntry custom = callVertical(EXP);
        // With CUSTOM there is no known strategy shape, so zones come from an iterative search;
        // the looser 0.01 tolerance allows for that search stopping near 102 rather than on it.
        custom.setStrategyPlay(StrategyPlay.CUSTOM);

        ProfitabilityResult result = calculate(custom);

        assertEquals(Cost.credit(300), result.getMaxGain());
        assertEquals(Cost.debit(200), result.getMaxLoss());
        assertEquals(102, result.getProfitabilityZones().get(0).getMaxBound(), 0.01);
    }

    @Test
    void futuresContractsHaveNoBoundedResult() {
        // The strategy play alone sends this context to the futures result, even though its legs
        // are the option vertical.
        ProfitabilityContext context = new ProfitabilityContext(StrategyPlay.FUTURES_LONG, Cost.debit(1),
                callVertical(EXP).getLegs(), Collections.emptyMap(), Collections.emptyMap(), Quantity.ONE);

        ProfitabilityResult result = service.calculate(context);

        // The futures result is a shared constant, so identity is asserted, and it carries no max
        // gain.
        assertSame(ProfitabilityResult.FUTURES_CONTRACT, result);
        assertNull(result.getMaxGain());
    }

    @Test
    void marketOrderWithoutPriceCannotBeCalculated() {
        OrderEntry unpriced = callVertical(EXP);
        // Only the order type changes from the priced fixture, so the market type by itself yields
        // the shared cannot-calculate result.
        unpriced.setOrderType(OrderType.MARKET);

        assertSame(ProfitabilityResult.CANNOT_CALCULATE, calculate(unpriced));
    }
}
