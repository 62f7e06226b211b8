/*
 * Checks the static order helpers on fixture orders: total cost, order type and stop direction,
 * order-shape predicates, closing and opposite orders, validation errors, preflight warnings and
 * their observers, and ticket prices from leg quotes. The fixtures share one expiration, 30 days
 * after a fixed instant. verticalQuotes builds quotes for the 100 and 105 calls with a chosen bid
 * on the 100 call, and NO_FUTURES is passed wherever cost or pricing needs a futures helper.
 */
package com.cylania.orderEntry;

import static com.cylania.TradeFixtures.XYZ;
import static com.cylania.TradeFixtures.callVertical;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.order;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.model.ErrorDetailMessage;
import com.cylania.orderEntry.model.OrderEntryPricing;
import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.orderEntry.model.StopTriggerDirection;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.orderEntry.util.OrderEntryValidation;
import com.cylania.orderEntry.util.OrderPreflightUtil;
import com.cylania.service.OrderEntryPricingService;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Order utilities, validation and preflight checks; ticket prices.
 */
class OrderUtilTest {
    private static final Date EXP = daysFrom(1_800_000_000_000L, 30);
    /**
     * The wrapper holds null, so these calls get no futures contract data.
     */
    private static final FuturesContractHelper.Wrapped NO_FUTURES = new FuturesContractHelper.Wrapped(null);

    /**
     * The quote gets a bid, an ask and the loaded flag; a bare quote with none of these makes
     * pricing INCALCULABLE below.
     */
    private static OptionQuote optionQuote(Security security, double bid, double ask) {
        OptionQuote quote = new OptionQuote(security);
        quote.setBid(bid);
        quote.setAsk(ask);
        quote.setLoaded(true);
        return quote;
    }

    /**
     * The 100 call quotes longBid / 3.20 and the 105 call quotes 1.00 / 1.10; the keys are fresh
     * Security instances, so lookups depend on Security value equality.
     */
    private static Map<Security, Quote> verticalQuotes(double longBid) {
        Map<Security, Quote> quotes = new HashMap<>();
        quotes.put(option(EXP, OptionType.CALL, 100), optionQuote(option(EXP, OptionType.CALL, 100), longBid, 3.20));
        quotes.put(option(EXP, OptionType.CALL, 105), optionQuote(option(EXP, OptionType.CALL, 105), 1.00, 1.10));
        return quotes;
    }

    @Test
    void orderCostTypeAndStopDirection() {
        OrderEntry vertical = callVertical(EXP);

        assertEquals(Cost.debit(200), OrderEntryUtil.getTotalCost(vertical, NO_FUTURES));
        // A credit cost turns the fallback LIMIT into NET_CREDIT for this multi-leg order.
        assertEquals(OrderType.NET_CREDIT, OrderEntryUtil.orderTypeOfCost(Cost.credit(1), vertical, OrderType.LIMIT));
        // Buying with a stop at 105 above the price of 100 triggers UP, selling with a stop at 95
        // below triggers DOWN, and selling with a stop above the price is INVALID.
        assertEquals(StopTriggerDirection.UP, OrderEntryUtil.getStopTriggerDirection(Action.BUY_TO_OPEN, 105, 100));
        assertEquals(StopTriggerDirection.DOWN, OrderEntryUtil.getStopTriggerDirection(Action.SELL_TO_CLOSE, 95, 100));
        assertEquals(StopTriggerDirection.INVALID, OrderEntryUtil.getStopTriggerDirection(Action.SELL_TO_CLOSE, 105, 100));
    }

    @Test
    void orderShapes() {
        OrderEntry stock = order(OrderType.LIMIT, 100, StrategyPlay.STOCK_LONG, leg(XYZ, Action.BUY_TO_OPEN, 100));
        OrderEntry vertical = callVertical(EXP);
        OrderEntry covered = order(OrderType.NET_DEBIT, 98, StrategyPlay.COVERED_SHORT_CALL,
                leg(XYZ, Action.BUY_TO_OPEN, 100), leg(option(EXP, OptionType.CALL, 105), Action.SELL_TO_OPEN, 1));

        // A covered call with a stock leg is not an options order, an empty order is not one
        // either, and null is not multi-leg.
        assertTrue(OrderEntryUtil.isSingleLegStock(stock));
        assertFalse(OrderEntryUtil.isSingleLegStock(vertical));
        assertTrue(OrderEntryUtil.isOptionsOrder(vertical));
        assertFalse(OrderEntryUtil.isOptionsOrder(covered));
        assertFalse(OrderEntryUtil.isOptionsOrder(new OrderEntry()));
        assertTrue(OrderEntryUtil.isMultiLeg(vertical));
        assertFalse(OrderEntryUtil.isMultiLeg(stock));
        assertFalse(OrderEntryUtil.isMultiLeg(null));
    }

    @Test
    void closingAndOppositeOrders() {
        Account account = new Account("5WT00001");
        PositionEntry shortPut = new PositionEntry(account, option(EXP, OptionType.PUT, 95));
        shortPut.setQuantity(Quantity.from(3));
        shortPut.setPositionType(PositionType.SHORT);

        // A short position of 3 gives a closing order that buys to close 3.
        OrderEntry closing = OrderEntryUtil.createClosing(shortPut);
        assertEquals(Action.BUY_TO_CLOSE, closing.getFirstLeg().getAction());
        assertEquals(Quantity.from(3), closing.getFirstLeg().getQuantity());

        // Passing true flips each leg's action, so the first leg buys and the second sells in the
        // source but not in the clone.
        OrderEntry opposite = OrderEntryUtil.clone(callVertical(EXP), true);
        assertEquals(Action.SELL_TO_OPEN, opposite.getLegs().get(0).getAction());
        assertEquals(Action.BUY_TO_OPEN, opposite.getLegs().get(1).getAction());
    }

    @Test
    void validationNamesTheBrokenRules() {
        // A valid vertical gives an empty list, and an order with no legs gives only NO_LEGS.
        assertEquals(Collections.emptyList(), OrderEntryValidation.validate(callVertical(EXP)));
        assertEquals(Collections.singletonList(OrderEntryValidation.NO_LEGS),
                OrderEntryValidation.validate(order(OrderType.LIMIT, 1.00, null)));

        Security call = option(EXP, OptionType.CALL, 100);
        // The same call on two legs gives DUPLICATE_SECURITIES and no other error.
        OrderEntry duplicate = order(OrderType.NET_DEBIT, 1.00, null,
                leg(call, Action.BUY_TO_OPEN, 1), leg(call, Action.BUY_TO_OPEN, 1));
        assertEquals(Collections.singletonList(OrderEntryValidation.DUPLICATE_SECURITIES), OrderEntryValidation.validate(duplicate));

        // Selling 2 calls against 100 shares gives MIS_MATCHED_DELIVERABLE_QUANTITY.
        OrderEntry mismatched = order(OrderType.NET_DEBIT, 98, null,
                leg(XYZ, Action.BUY_TO_OPEN, 100), leg(option(EXP, OptionType.CALL, 105), Action.SELL_TO_OPEN, 2));
        assertEquals(Collections.singletonList(OrderEntryValidation.MIS_MATCHED_DELIVERABLE_QUANTITY), OrderEntryValidation.validate(mismatched));
    }

    @Test
    void preflightChecksAddWarnings() {
        PreflightResult result = new PreflightResult();
        List<Object> warningEvents = new ArrayList<>();
        List<Object> buyingPowerEvents = new ArrayList<>();
        result.addObserver(PreflightResult.Property.warningDetailMessages, warningEvents::add);
        result.addObserver(PreflightResult.Property.buyingPowerResult, buyingPowerEvents::add);

        // A bid of 0 on the 100 call produces the bid_zero warning.
        OrderPreflightUtil.runChecks(result, callVertical(EXP), verticalQuotes(0));
        OrderEntry closing = order(OrderType.LIMIT, 1.00, null, leg(option(EXP, OptionType.CALL, 100), Action.SELL_TO_CLOSE, 1));
        // The checks add to the warnings already in the result, so all four codes end up in one
        // list, and the last run with no quotes adds missing_data twice.
        OrderPreflightUtil.checkForClosing(result, closing);
        OrderPreflightUtil.runChecks(result, closing, Collections.emptyMap());

        List<String> codes = new ArrayList<>();
        for (ErrorDetailMessage message : result.getWarningDetailMessages()) {
            codes.add(message.getCode());
        }
        assertEquals(Arrays.asList("bid_zero", "closing_order", "missing_data", "missing_data"), codes);

        result.setWarningDetailMessages(new ArrayList<>());
        // Only this setter notified the warnings observer: the warnings added by the checks above
        // fired no event, and buying power never changed.
        assertEquals(1, warningEvents.size());
        assertTrue(buyingPowerEvents.isEmpty());
    }

    @Test
    void ticketPricesFromLegQuotes() {
        OrderEntry vertical = callVertical(EXP);

        // Natural debit 2.20 is the 3.20 ask paid minus the 1.00 bid received, opposite 1.90 is
        // 3.00 bid minus 1.10 ask, mid 2.05 is their average, and the total stays the 200 debit.
        OrderEntryPricing pricing = OrderEntryPricingService.calculate(vertical, verticalQuotes(3.00), PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT, NO_FUTURES);

        assertEquals(Cost.debit(2.20), pricing.getNaturalCost());
        assertEquals(Cost.debit(1.90), pricing.getOppositeCost());
        assertEquals(Cost.debit(2.05), pricing.getMidCost());
        assertEquals(Cost.debit(200), pricing.getTotalCost());
        // With no quotes at all the result is null rather than INCALCULABLE.
        assertNull(OrderEntryPricingService.calculate(vertical, Collections.emptyMap(), PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT, NO_FUTURES));
        Map<Security, Quote> unloaded = verticalQuotes(3.00);
        // Replacing the 105 quote with one that has no prices and is not loaded gives the shared
        // INCALCULABLE instance, checked by identity.
        unloaded.put(option(EXP, OptionType.CALL, 105), new OptionQuote(option(EXP, OptionType.CALL, 105)));
        assertSame(OrderEntryPricing.INCALCULABLE, OrderEntryPricingService.calculate(vertical, unloaded, PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT, NO_FUTURES));
    }
}
