/*
 * Runs DxLinkStreamer against a DxLinkServer on loopback, either built directly and authorized or
 * inside a full AppComponent from Example. The tests cover quote streaming and unsubscribe, NaN
 * fields, a refused token, the subscription limit, market metrics on an underlying quote, and a
 * ChartState's candle series. Each CLOSE latch that authorized registers is awaited in stop after
 * the server stops, so those streamers handle the closed socket before the run loop is torn down.
 * Calls into streamers and services go through onLoop, and waitFor covers values that arrive
 * asynchronously.
 */
package com.cylania.dx.net;

import static com.cylania.StreamingFixtures.onLoop;
import static com.cylania.StreamingFixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.StreamingFixtures;
import com.cylania.config.AppComponent;
import com.cylania.config.DummyModule;
import com.cylania.config.Example;
import com.cylania.dx.model.ChartState;
import com.cylania.dx.model.ChartState_Factory;
import com.cylania.dx.model.ChartTimeAggregation;
import com.cylania.dx.model.ChartTimeFrameValidation;
import com.cylania.dx.model.ChartTimePeriod;
import com.cylania.dx.model.DXTimeSeriesSubscription;
import com.cylania.dx.net.eventSchema.DxEventSchemaRegistry;
import com.cylania.dx.service.DxCandleSeriesService_Factory;
import com.cylania.net.SocketStateSupport;
import com.cylania.runtime.json.JsonBuilderFactoryImpl_Factory;
import com.cylania.runtime.net.JsonResponseConverterImpl_Factory;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.service.QuoteService;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.stubs.service.InMemoryFuturesContractsService;
import com.cylania.stubs.service.InMemoryMarketMetricsStreamer;
import com.cylania.stubs.service.InMemoryOrderEntryService;
import com.cylania.trade.model.Candlestick;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.FuturesContractSymbolUtil;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.ui.dx.net.RunLoopDxQuoteService;
import com.cylania.ui.dx.net.RunLoopDxQuoteService_Factory;
import com.cylania.util.DummyLogger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * DxLinkStreamer, built as Dagger would build it, against the dxLink
 * stand-in server on loopback.
 */
class DxLinkStreamingTest {

    private static final String TOKEN = Example.TOKEN;
    /**
     * One hour in milliseconds, used to place candle times relative to now.
     */
    private static final long HOUR = 3_600_000L;

    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    private final DxLinkServer server = new DxLinkServer(TOKEN);

    @BeforeEach
    void start() throws InterruptedException {
        server.open();
    }

    /** Counted down when a connected streamer sees its socket close. */
    private final List<CountDownLatch> closes = new ArrayList<>();

    @AfterEach
    void stop() throws InterruptedException {
        server.stop(1000);
        // The run loop stays up until the streamers have handled the server going away.
        for (CountDownLatch closed : closes) {
            // Waits up to two seconds per latch and ignores the result, so a streamer that never
            // sees its close only delays teardown.
            closed.await(2, TimeUnit.SECONDS);
        }
        runLoop.tearDown();
    }

    /**
     * Builds an unconnected streamer; the message factory and schema registry are new each time,
     * and only the test's run loop is shared.
     */
    private DxLinkStreamer streamer() {
        return new DxLinkStreamer(DummyLogger.FACTORY, StreamingFixtures.webSockets(runLoop), JsonResponseConverterImpl_Factory.newInstance(),
                DxLinkMessageFactory_Factory.newInstance(JsonBuilderFactoryImpl_Factory.newInstance(),
                        DummyModule.providesPlatformDetails(), new DxEventSchemaRegistry()),
                runLoop);
    }

    /**
     * The CLOSE latch is registered before connecting so a close is never missed; connect runs
     * through onLoop, and the test fails if the auth observer has not fired within five seconds.
     */
    private DxLinkStreamer authorized() throws Exception {
        DxLinkStreamer streamer = streamer();
        CountDownLatch authorized = new CountDownLatch(1);
        streamer.registerAuthObserver(event -> authorized.countDown());
        CountDownLatch closed = new CountDownLatch(1);
        streamer.registerSocketStateObserver(SocketStateSupport.State.CLOSE, event -> closed.countDown());
        closes.add(closed);
        onLoop(runLoop, () -> streamer.connect(server.url("/dxlink"), TOKEN));
        assertTrue(authorized.await(5, TimeUnit.SECONDS));
        return streamer;
    }

    /**
     * bidSize is a double so a NaN size can be sent; askSize is always 7.
     */
    private static Map<String, Object> quote(double bid, double ask, double bidSize) {
        Map<String, Object> quote = new HashMap<>();
        quote.put("bidPrice", bid);
        quote.put("askPrice", ask);
        quote.put("bidSize", bidSize);
        quote.put("askSize", 7);
        return quote;
    }

    /**
     * The component as Example builds it, with the stand-in that the test sets, connected to the
     * server.
     */
    private AppComponent component(Path dir, Function<AppComponent.Builder, AppComponent.Builder> standIn) throws Exception {
        // The builder passes through standIn before Example.build, so each test swaps in one
        // service, and preferences go under the temp directory.
        AppComponent component = Example.build(standIn.apply(Example.builder(Example.tradeSession("A1"), Example.chain(new Date()),
                dir.resolve("preferences.json"))), new InMemoryOrderEntryService());
        Example.start(component, server);
        return component;
    }

    @Test
    void quotesOfAStockAnOptionAndAContinuousFutureFollowThePublishedPricesUntilUnsubscribed(@TempDir Path dir) throws Exception {
        Date now = new Date(1_704_880_800_000L);
        FuturesSecurity esh4 = FuturesContractSymbolUtil.parseFuturesContract("/ESH4", now);
        // The in-memory futures service knows one contract, built from the parsed /ESH4 security,
        // which is what /ES resolves to below.
        AppComponent component = component(dir, builder -> builder.futuresContractsService(new InMemoryFuturesContractsService(List.of(
                new FuturesContract(esh4, "ES", 1, "0.25", Quantity.from(50), 1, 0, 1, null, esh4.getExpirationDate(), null, true, false,
                        null, "XCME", null, null, false)))));
        IndependentRunLoop runLoop = component.runLoop();
        QuoteService quotes = component.quoteService();
        try {
            Security spy = Security.stock("SPY");
            Security call = TwSymbolUtil.INSTANCE.parse("SPY   240315C00450000", now);
            Security es = TwSymbolUtil.INSTANCE.parse("/ES", now);
            // One getQuotes call for all three returns a map keyed by the requested securities, so
            // the future's quote is found under es though its security is esh4.
            Map<Security, Quote> subscribed = onLoop(runLoop, () -> quotes.getQuotes(List.of(spy, call, es)));
            Quote spyQuote = subscribed.get(spy);
            Quote callQuote = subscribed.get(call);
            Quote esQuote = subscribed.get(es);
            // The continuous future streams as its active contract.
            assertEquals(esh4, esQuote.getSecurity());
            // The future is checked under its quote's brokerage symbol, since that comes from the
            // resolved contract rather than from /ES.
            assertTrue(waitFor(() -> server.isSubscribed("Quote", "SPY") && server.isSubscribed("Quote", ".SPY240315C450")
                    && server.isSubscribed("Quote", esQuote.getBrokerageSymbol())));

            server.publish("Quote", "SPY", quote(450.1, 450.2, 3));
            server.publish("Quote", ".SPY240315C450", quote(5.1, 5.3, 10));
            server.publish("Quote", esQuote.getBrokerageSymbol(), quote(5000.25, 5000.5, 12));
            // All three bids are awaited together; the asks and sizes checked next come from the
            // same published messages.
            assertTrue(waitFor(() -> spyQuote.getBid() == 450.1 && callQuote.getBid() == 5.1 && esQuote.getBid() == 5000.25));
            assertEquals(450.2, spyQuote.getAsk());
            assertEquals(3, spyQuote.getBidSize());
            assertEquals(5.3, callQuote.getAsk());
            assertEquals(5000.5, esQuote.getAsk());

            // The option is unsubscribed: its next price no longer arrives, while the stock's does.
            onLoop(runLoop, () -> {
                quotes.unsubscribeQuote(callQuote);
                return null;
            });
            assertTrue(waitFor(() -> !server.isSubscribed("Quote", ".SPY240315C450")));
            server.publish("Quote", ".SPY240315C450", quote(6.1, 6.3, 10));
            server.publish("Quote", "SPY", quote(451.1, 451.2, 3));
            // Waiting for the stock's later price gives the option's earlier publish time to
            // arrive had it still been subscribed.
            assertTrue(waitFor(() -> spyQuote.getBid() == 451.1));
            assertEquals(5.1, callQuote.getBid());
            assertFalse(callQuote.isSubscribed());
        } finally {
            // Runs even when an assertion fails, so the component's connection does not outlive
            // the test.
            Example.stop(component, server);
        }
    }

    @Test
    void nanInARowReadsAsANaNPriceAndAZeroSize() throws Exception {
        // Uses a directly built and authorized streamer with the shared SNAPSHOTS rather than a
        // component.
        RunLoopDxQuoteService quotes = RunLoopDxQuoteService_Factory.newInstance(runLoop, StreamingFixtures.SNAPSHOTS, authorized());
        Quote spyQuote = onLoop(runLoop, () -> quotes.getQuote(Security.stock("SPY")));
        assertTrue(waitFor(() -> server.isSubscribed("Quote", "SPY")));

        server.publish("Quote", "SPY", quote(Double.NaN, 450.2, Double.NaN));
        // The NaN fields travel in the same message as the ask, so once the ask reads 450.2 the
        // bid reads NaN and the NaN size reads 0.
        assertTrue(waitFor(() -> spyQuote.getAsk() == 450.2));
        assertTrue(Double.isNaN(spyQuote.getBid()));
        assertEquals(0, spyQuote.getBidSize());
    }

    @Test
    void aRefusedTokenClosesTheStreamerWithoutAuthorizing() throws Exception {
        DxLinkStreamer streamer = streamer();
        CountDownLatch closed = new CountDownLatch(1);
        AtomicBoolean authorized = new AtomicBoolean();
        streamer.registerSocketStateObserver(SocketStateSupport.State.CLOSE, event -> closed.countDown());
        streamer.registerAuthObserver(event -> authorized.set(true));

        onLoop(runLoop, () -> streamer.connect(server.url("/dxlink"), "stale-token"));
        // The server refuses the token and the socket closes, while the auth observer never fires.
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertFalse(authorized.get());
        assertTrue(streamer.isClosed());
    }

    @Test
    void subscriptionsPastFiftyThousandEventsAreRefused() {
        // Each option symbol counts once per option event type (5), whether or not it is connected.
        DxLinkStreamer streamer = streamer();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < 9_999; i++) {
            options.add(".X" + i);
        }
        streamer.subscribeToOptionData(options);
        // 9,999 symbols × 5 event types = 49,995; one more symbol would bring it to 50,000, which
        // is refused.
        assertEquals(49_995, streamer.getTotalSubscriptionCount());
        assertThrows(DxLinkSubscriptionLimitExceededException.class, () -> streamer.subscribeToOptionData(List.of(".Y")));
        // The refused request is not counted.
        assertEquals(49_995, streamer.getTotalSubscriptionCount());

        // Unsubscribing makes room again.
        streamer.unsubscribeFromOptionData(List.of(".X0"));
        // Dropping .X0 takes the count to 49,990, and adding .Z brings it back to 49,995.
        streamer.subscribeToOptionData(List.of(".Z"));
        assertEquals(49_995, streamer.getTotalSubscriptionCount());
    }

    @Test
    void aSubscribedStockGetsTheMarketMetricsOfItsSymbol(@TempDir Path dir) throws Exception {
        InMemoryMarketMetricsStreamer metrics = new InMemoryMarketMetricsStreamer();
        AppComponent component = component(dir, builder -> builder.marketMetricsStreamer(metrics));
        IndependentRunLoop runLoop = component.runLoop();
        try {
            StockQuote given = new StockQuote(Security.stock("SPY"));
            given.setBeta(1.2);
            given.setImpliedVolatilityRank(Percent.fromPercent(35));
            // The metrics are put in on the run loop before the quote is requested, so the first
            // value must reach the new subscription.
            onLoop(runLoop, () -> {
                metrics.put("SPY", given);
                return null;
            });
            UnderlyingQuote spy = (UnderlyingQuote) onLoop(runLoop, () -> component.quoteService().getQuote(Security.stock("SPY")));
            assertTrue(waitFor(() -> spy.getBeta() == 1.2));
            assertEquals(35, spy.getImpliedVolatilityRank().getPercent(), 1e-9);

            // Metrics put later for the symbol reach the subscribed quote.
            StockQuote next = new StockQuote(Security.stock("SPY"));
            next.setBeta(0.9);
            onLoop(runLoop, () -> {
                metrics.put("SPY", next);
                return null;
            });
            // Asserted without waitFor, so the update must already be applied by the time the put
            // on the run loop returns.
            assertEquals(0.9, spy.getBeta());
        } finally {
            Example.stop(component, server);
        }
    }

    /**
     * Candle payload: open one below close, high one above, low two below, and vwap equal to
     * close.
     */
    private static Map<String, Object> candle(long index, long time, double close) {
        Map<String, Object> candle = new HashMap<>();
        candle.put("index", index);
        candle.put("time", time);
        candle.put("open", close - 1);
        candle.put("high", close + 1);
        candle.put("low", close - 2);
        candle.put("close", close);
        candle.put("volume", 1_000L);
        candle.put("vwap", close);
        return candle;
    }

    @Test
    void aChartStateFillsItsSeriesFromTheCandleFeedAndKeepsAValidTimeFrame() throws Exception {
        long now = System.currentTimeMillis();
        // Three candles are published before any subscription, at thirty days, two hours and one
        // hour before now; the size check of 2 below shows only the last two fall in the default
        // period.
        server.publish("Candle", "SPY{=5m}", candle(1, now - 30 * 24 * HOUR, 400));
        server.publish("Candle", "SPY{=5m}", candle(2, now - 2 * HOUR, 449));
        server.publish("Candle", "SPY{=5m}", candle(3, now - HOUR, 450));
        ChartState chart = ChartState_Factory.newInstance(runLoop, DxCandleSeriesService_Factory.newInstance(authorized()));

        // Five-minute candles over five days, the defaults: only the candles from the period's start
        // arrive.
        onLoop(runLoop, () -> {
            chart.setSecurity(Security.stock("SPY"));
            return null;
        });
        // getSubscription is null until setSecurity has subscribed, so it is checked before its
        // data.
        assertTrue(waitFor(() -> null != chart.getSubscription() && chart.getSubscription().getData().size() == 2));
        DXTimeSeriesSubscription subscription = chart.getSubscription();
        assertEquals("SPY{=5m}", subscription.getEventSymbol());
        server.publish("Candle", "SPY{=5m}", candle(4, now, 451));
        // A live candle at now adds a third entry; the closes come back as 449, 450, 451 in the
        // data's iteration order.
        assertTrue(waitFor(() -> subscription.getData().size() == 3));
        List<Double> closes = new ArrayList<>();
        for (Candlestick candle : subscription.getData().values()) {
            closes.add(candle.getClose());
        }
        assertEquals(List.of(449.0, 450.0, 451.0), closes);

        // One-minute bars over a year are too many: the year stays and the aggregation becomes daily.
        assertEquals(ChartTimeFrameValidation.TOO_MANY_BARS,
                ChartTimeFrameValidation.validate(ChartTimeAggregation.ONE_MINUTE, ChartTimePeriod.ONE_YEAR, now));
        onLoop(runLoop, () -> {
            // ONE_MINUTE then ONE_YEAR fails validation, so the chart keeps the year and switches
            // to DAY, resubscribing as SPY{=1d} and dropping SPY{=5m}.
            chart.setAggregation(ChartTimeAggregation.ONE_MINUTE);
            chart.setPeriod(ChartTimePeriod.ONE_YEAR);
            return null;
        });
        assertEquals(ChartTimePeriod.ONE_YEAR, chart.getPeriod());
        assertEquals(ChartTimeAggregation.DAY, chart.getAggregation());
        assertTrue(waitFor(() -> server.isSubscribed("Candle", "SPY{=1d}") && !server.isSubscribed("Candle", "SPY{=5m}")));
    }
}
