/*
 * Checks how bracket prices are computed for opening orders and fills. The single-leg service
 * works from one order's own price, while the multi-leg service also reads a supplied stop-loss
 * order. Both return limits, a trigger, dollar offsets and the percents used. A shared assertion
 * holds the expected 50 percent bracket around a 2.00 debit. The last test builds a GTC closing
 * order at a profit percent of a position's opening price.
 */
package com.cylania.trade;

import static com.cylania.TradeFixtures.callVertical;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.order;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderFill;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Profit-target and stop-loss brackets, and closing at a profit percent.
 */
class BracketTest {
    /**
     * The expiration comes from a constant instant, so the GTD date check can compare exact times.
     */
    private static final Date EXP = daysFrom(1_800_000_000_000L, 30);
    /**
     * Every computation uses the default equity-option price steps.
     */
    private static final PriceStepConfig STEPS = PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT;
    /**
     * Half serves as both the profit percent and the stop-loss percent throughout.
     */
    private static final Percent HALF = Percent.fromPercent(50);

    /**
     * Expected bracket for a 2.00 debit at 50 percent each way: the profit target is 2.00 + 1.00 =
     * 3.00 as a credit, the stop limit and trigger are both 2.00 - 1.00 = 1.00, and each 1.00 move
     * shows as an offset of 100.
     */
    private static void assertBracket(BracketResult result) {
        assertEquals(Cost.credit(3.00), result.profitLimit);
        assertEquals(1.00, result.stopLossLimit, 1e-9);
        assertEquals(1.00, result.stopLossTrigger, 1e-9);
        assertEquals(Cost.credit(100), result.profitOffset);
        assertEquals(Cost.debit(100), result.stopLossOffset);
        assertEquals(0.5, result.profitPercent.getDecimal(), 1e-9);
        assertEquals(0.5, result.stopLossPercent.getDecimal(), 1e-9);
    }

    @Test
    void singleLegDebitOpenBracketsHalfUpAndHalfDown() {
        OrderEntry longCall = order(OrderType.LIMIT, 2.00, StrategyPlay.OPTION_LONG_CALL, leg(option(EXP, OptionType.CALL, 100), Action.BUY_TO_OPEN, 1));

        assertBracket(SingleLegBracketService.compute(HALF, HALF, STEPS, longCall, Quantity.ONE));
        // An entry with no legs makes compute return null rather than a result.
        assertNull(SingleLegBracketService.compute(HALF, HALF, STEPS, new OrderEntry(), Quantity.ONE));
        // With no order at all, computeByPercent returns the shared NONE instance.
        assertSame(BracketResult.NONE, SingleLegBracketService.computeByPercent(HALF, HALF, STEPS, null, Cost.ZERO, Quantity.ONE_HUNDRED));
    }

    @Test
    void multiLegDebitOpenUsesTheSpreadPrice() {
        // The closing order that serves as the stop loss for the call vertical is a 1.00 net
        // credit, the same as the stop price the shared assertion expects; callVertical has to
        // open at the 2.00 debit that the assertion assumes.
        OrderEntry stopLoss = order(OrderType.NET_CREDIT, 1.00, null,
                leg(option(EXP, OptionType.CALL, 100), Action.SELL_TO_CLOSE, 1),
                leg(option(EXP, OptionType.CALL, 105), Action.BUY_TO_CLOSE, 1));

        assertBracket(MultiLegBracketService.compute(HALF, HALF, STEPS, callVertical(EXP), Quantity.ONE, stopLoss));
        // A stop-loss entry with no legs gives NONE here, where the single-leg service gave null
        // for an empty order.
        assertSame(BracketResult.NONE, MultiLegBracketService.compute(HALF, HALF, STEPS, callVertical(EXP), Quantity.ONE, new OrderEntry()));
    }

    @Test
    void multiLegCreditOpenBuysBackAtHalfAndStopsAtOneAndAHalf() {
        // A sold 95/90 put vertical for a 1.00 credit.
        OrderEntry soldPutVertical = order(OrderType.NET_CREDIT, 1.00, StrategyPlay.VERTICAL_SHORT_PUT,
                leg(option(EXP, OptionType.PUT, 95), Action.SELL_TO_OPEN, 1),
                leg(option(EXP, OptionType.PUT, 90), Action.BUY_TO_OPEN, 1));
        OrderEntry stopLoss = order(OrderType.NET_DEBIT, 1.50, null,
                leg(option(EXP, OptionType.PUT, 95), Action.BUY_TO_CLOSE, 1),
                leg(option(EXP, OptionType.PUT, 90), Action.SELL_TO_CLOSE, 1));

        // At 50 percent, buying back costs 1.00 - 0.50 = 0.50 as a debit, and the stop is 1.00 +
        // 0.50 = 1.50, matching the stop-loss order; each 0.50 move is an offset of 50.
        BracketResult result = MultiLegBracketService.compute(HALF, HALF, STEPS, soldPutVertical, Quantity.ONE, stopLoss);

        assertEquals(Cost.debit(0.50), result.profitLimit);
        assertEquals(1.50, result.stopLossLimit, 1e-9);
        assertEquals(Cost.credit(50), result.profitOffset);
        assertEquals(Cost.debit(50), result.stopLossOffset);
    }

    @Test
    void filledFuturesOrderGetsTheSameOffsetsFromEitherService() {
        // A filled, one-contract long future at 100, also held as a position in the account, is
        // the input to both services.
        Account account = new Account("5WT00001");
        Security future = Security.underlying("/ESZ6", AssetType.FUTURES);
        PositionEntry held = new PositionEntry(account, future);
        held.setQuantity(Quantity.ONE);
        held.setPositionType(PositionType.LONG);
        held.setLastPrice(100);
        account.getPosition().getStocks().add(held);
        OrderStatus filled = new OrderStatus(account, "1");
        OrderStatusLeg leg = filled.getOrderStatusLegs().findByKeyElseCreate(future);
        leg.setAction(Action.BUY_TO_OPEN);
        leg.setQuantity(Quantity.ONE);
        OrderFill fill = leg.getFills().findByKeyElseCreate("f1");
        fill.setQuantity(Quantity.ONE);
        fill.setPrice(100);
        // With a multiplier of 50, a 50-point move on one contract is worth 2500.
        Quantity multiplier = Quantity.from(50);
        // The stop-loss limit of 50 is half of the 100 fill price.
        OrderEntry stopLoss = order(OrderType.LIMIT, 50, null, leg(future, Action.SELL_TO_CLOSE, 1));

        BracketResult single = SingleLegBracketService.compute(HALF, HALF, STEPS, filled, multiplier);
        BracketResult multi = MultiLegBracketService.compute(HALF, HALF, STEPS, filled, multiplier, stopLoss);

        // Half of 100 on one contract of 50 either way.
        assertEquals(Cost.credit(2500), single.profitOffset);
        assertEquals(single.profitOffset, multi.profitOffset);
        assertEquals(single.stopLossOffset, multi.stopLossOffset);
    }

    @Test
    void closeAtProfitPercentOfOpeningCost() {
        Account account = new Account("5WT00001");
        PositionEntry longCall = new PositionEntry(account, option(EXP, OptionType.CALL, 100));
        longCall.setQuantity(Quantity.ONE);
        longCall.setPositionType(PositionType.LONG);
        // Opened at 2.00 and now worth 250, so a 50 percent profit target lies above the current
        // value.
        longCall.setAveragePrice(2.00);
        longCall.setCurrentValue(Cost.credit(250));

        OrderEntry closing = CloseAtProfitPercentService.generateClosingOrder(HALF, Collections.singletonList(longCall), STEPS,
                new FuturesContractHelper.Wrapped(null));

        assertEquals(Action.SELL_TO_CLOSE, closing.getFirstLeg().getAction());
        assertEquals(OrderType.LIMIT, closing.getOrderType());
        assertEquals(TimeInForce.GTC, closing.getTimeInForce());
        // A 50 percent profit on the 2.00 opening price gives a 3.00 sell limit.
        assertEquals(3.00, closing.getLimitPrice(), 1e-9);
        // On a 200 credit opening, a 50 percent target closes for a 100 debit, keeping half the
        // credit.
        assertEquals(Cost.debit(100), CloseAtProfitPercentService.calculateTargetCostBasedOnOpening(HALF, Cost.credit(200)));
        // The GTD date is exactly one day past the position's expiration.
        assertEquals(new Date(EXP.getTime() + 24L * 60 * 60 * 1000), CloseAtProfitPercentService.determineGtdDate(Collections.singletonList(longCall)));
    }
}
