/*
 * Exercises trade services one at a time: the realized day gain from grouped fills, the daily
 * low/high range, the expected-move range from streamed option quotes, the order types a broker
 * allows for an order's legs, and quote readiness when one quote fails. Most tests use fixtures
 * and a fixed clock. The expected-move test instead starts a full component against a local dxLink
 * server, publishes quotes, and waits on the run loop until they arrive before it asks for the
 * range.
 */
package com.cylania.trade.service;

import static com.cylania.TradeFixtures.XYZ;
import static com.cylania.TradeFixtures.callVertical;
import static com.cylania.TradeFixtures.chain;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.order;
import static com.cylania.TradeFixtures.quote;
import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.QuotePriceRange;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.model.Transaction;
import com.cylania.trade.util.QuotesReady;
import com.cylania.util.WrappedRequestState;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Quantity;

/**
 * Realized day gain from fills, the daily low/high and expected-move ranges, allowed order types, and
 * the quote readiness the order tools wait on.
 */
class TradeServiceTest {
    private static final long NOW = 1_800_000_000_000L;

    /**
     * Execution time and transaction date are both set to the same instant, so the day filter and
     * the ordering see one time.
     */
    private static Transaction fill(String id, Security security, Action action, long quantity, Cost value, Date at) {
        Transaction transaction = new Transaction(id, security);
        transaction.setAction(action);
        transaction.setQuantity(Quantity.from(quantity));
        transaction.setValueWithoutFees(value);
        transaction.setExecutedAt(at);
        transaction.setTransactionDate(at);
        return transaction;
    }

    @Test
    void realizedDayGainMatchesClosesAgainstTodaysLotsThenPreviousClose() {
        Date today = new Date(NOW);
        // Listed out of time order: the sale a minute after NOW comes first, and one buy is from
        // the previous day.
        List<Transaction> fills = Arrays.asList(
                fill("3", XYZ, Action.SELL_TO_CLOSE, 150, Cost.credit(1800), new Date(NOW + 60_000)),
                fill("1", XYZ, Action.BUY_TO_OPEN, 100, Cost.debit(1000), today),
                fill("0", XYZ, Action.BUY_TO_OPEN, 50, Cost.debit(450), daysFrom(NOW, -1)));

        // Only today's fills stay, so "0" drops out, and the rest are sorted by time, putting the
        // buy "1" before the sale "3".
        Map<Security, List<Transaction>> grouped = RealizedDayGainService.filterAndGroupTransactions(fills, today);
        assertEquals(Collections.singleton(XYZ), grouped.keySet());
        assertEquals(Arrays.asList("1", "3"), Arrays.asList(grouped.get(XYZ).get(0).getTransactionId(), grouped.get(XYZ).get(1).getTransactionId()));

        // 100 shares bought today at 10 and sold at 12 gain 200; the other 50 gain 12 - 11 over the previous close.
        Cost dayGain = RealizedDayGainService.computeBasedOnPreviousDaySettlementPrice(FuturesContractHelper.Empty.INSTANCE, XYZ, 11.00, grouped.get(XYZ));
        // The 150 shares sold for 1800 are 12 each; the empty futures helper is passed because XYZ
        // is a stock, and 11.00 is the previous close that the 50 shares not bought today are
        // measured from.
        assertEquals(Cost.credit(250), dayGain);
    }

    @Test
    void dailyRangeSpansLowHighAndLast() {
        // The last price 105 sits above the day's high of 103, so the range reaches up to the last
        // price while its low stays at 98.
        StockQuote xyz = quote(105, 20);
        xyz.setHigh(103);
        xyz.setLow(98);

        // No expiration is passed; this range needs only the quote.
        WrappedRequestState<QuotePriceRange> range = new DailyLowHighRangeCalculator().calculateRange(xyz, null);

        assertTrue(range.isLoaded());
        assertEquals(98, range.getValue().getLow(), 1e-9);
        assertEquals(105, range.getValue().getHigh(), 1e-9);
    }

    @Test
    void expectedMoveWeighsStraddleAndTwoStrangles(@TempDir Path dir) throws Exception {
        // Taken from the wall clock, unlike NOW, so the expiration lies 30 days ahead of the
        // moment the component runs.
        Date expiration = daysFrom(System.currentTimeMillis(), 30);
        OptionChain xyzChain = chain(expiration);
        DxLinkServer server = new DxLinkServer(Example.TOKEN);
        server.open();
        // Each row is strike, put price, call price, with 0 for a side without a price. The 100
        // straddle costs 2.50 + 3.00 = 5.50, the 95/105 strangle 1.00 + 1.20 = 2.20, and the
        // 90/110 strangle 0.30 + 0.40 = 0.70.
        double[][] prices = {{90, 0.30, 0}, {95, 1.00, 0}, {100, 2.50, 3.00}, {105, 0, 1.20}, {110, 0, 0.40}};
        for (double[] strike : prices) {
            for (OptionType type : OptionType.values()) {
                // Column 1 holds the put price and column 2 the call price.
                double price = strike[type == OptionType.PUT ? 1 : 2];
                // Bid and ask are equal, so each quote's mid is exactly the listed price; zero
                // prices are published as well.
                server.publish("Quote", DXSymbolUtil.toSymbol(option(expiration, type, strike[0])),
                        Map.of("bidPrice", price, "askPrice", price, "bidSize", 10, "askSize", 10));
            }
        }
        // The component gets account A1, this chain and a preferences file in the temporary
        // directory.
        AppComponent component = Example.component(Example.tradeSession("A1"), xyzChain, dir.resolve("preferences.json"));
        Example.start(component, server);
        try {
            // The six quotes have streamed in before the range is asked for.
            for (double[] strike : prices) {
                for (OptionType type : OptionType.values()) {
                    double price = strike[type == OptionType.PUT ? 1 : 2];
                    OptionQuote quote = onLoop(component.runLoop(), () -> component.quoteService().getOptionQuote(option(expiration, type, strike[0])));
                    // A zero price ends the wait at once, so only the six priced quotes are waited
                    // for.
                    waitFor(component.runLoop(), () -> price == 0 || quote.getAsk() == price);
                }
            }
            // The range is computed on the run loop for a last price of 100 and the chain's only
            // expiration.
            WrappedRequestState<QuotePriceRange> range = onLoop(component.runLoop(), () -> new ExpectedMoveRangeCalculator(component.quoteService())
                    .calculateRange(quote(100, 20), xyzChain.getExpirations().get(0)));
            assertTrue(range.isLoaded());

            // 0.6 x 5.50 + 0.3 x 2.20 + 0.1 x 0.70 = 4.03 either side of the last price.
            assertEquals(95.97, range.getValue().getLow(), 1e-9);
            assertEquals(104.03, range.getValue().getHigh(), 1e-9);
        } finally {
            // Stopping in finally shuts the component and the server down even when an assertion
            // fails.
            Example.stop(component, server);
        }
    }

    @Test
    void allowedOrderTypesFollowTheLegs() {
        Set<OrderType> stock = EnumSet.of(OrderType.LIMIT, OrderType.MARKET, OrderType.STOP_MARKET);
        Set<OrderType> options = EnumSet.of(OrderType.LIMIT, OrderType.MARKET);
        Set<OrderType> multiLeg = EnumSet.of(OrderType.NET_DEBIT, OrderType.NET_CREDIT);
        // The broker returns fixed sets, so each assertion shows which set the calculator picked.
        BrokerDetails broker = new BrokerDetails() {
            public String getName() { return "test broker"; }
            public Set<OrderType> getSingleLegStockOrderTypes() { return stock; }
            public Set<OrderType> getSingleLegOptionOrderTypes() { return options; }
            public Set<OrderType> getSingleLegFuturesOptionOrderTypes() { return Collections.singleton(OrderType.LIMIT); }
            public Set<OrderType> getMultiLegOrderTypes() { return multiLeg; }
        };
        OrderTypesCalculator calculator = new OrderTypesCalculator(broker);
        OrderEntry stockOrder = order(OrderType.LIMIT, 100, StrategyPlay.STOCK_LONG, leg(XYZ, Action.BUY_TO_OPEN, 100));
        Date expiration = daysFrom(NOW, 30);

        // One stock leg gives the broker's stock set.
        assertEquals(stock, calculator.forEntry(stockOrder));
        stockOrder.setTimeInForce(TimeInForce.EXT);
        // An extended time in force replaces that set with BrokerDetails.DEFAULT_EXT_STOCK,
        // whatever the broker lists.
        assertEquals(BrokerDetails.DEFAULT_EXT_STOCK, calculator.forEntry(stockOrder));
        // One option leg gives the option set, the vertical gives the multi-leg set, and an order
        // with no legs gives an empty set.
        assertEquals(options, calculator.forEntry(order(OrderType.LIMIT, 2, null, leg(option(expiration, OptionType.PUT, 95), Action.SELL_TO_OPEN, 1))));
        assertEquals(multiLeg, calculator.forEntry(callVertical(expiration)));
        assertEquals(Collections.emptySet(), calculator.forEntry(new OrderEntry()));
    }

    @Test
    void quotesReadyCompletesWhenLastQuoteToFinishErrored() {
        StockQuote loaded = quote(100, 20);
        OptionQuote failed = new OptionQuote(option(daysFrom(NOW, 30), OptionType.CALL, 100));
        failed.setErrorMessage("no such contract");

        QuotesReady ready = new QuotesReady(loaded, failed);

        // Readiness counts a quote that ended in error as finished, so the pair is loaded and the
        // failed quote is the only one reported.
        assertTrue(ready.isLoaded());
        assertEquals(Collections.singletonList(failed), ready.getErrored());
    }
}
