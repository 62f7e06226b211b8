/*
 * Drives the native quote streamer end to end through a dxFeed publisher endpoint that connects to
 * the same address the streamer derives from its URL and token. Setup stores a stock quote and an
 * option quote in a map, routes market events to them by symbol, collects candles into a list, and
 * connects the streamer before the publisher. Tests publish dxFeed events, then poll while
 * draining the run loop until the expected updates land on the quote objects or lists. Teardown
 * closes the streamer, the publisher endpoint and the loop, in that order.
 */
package com.cylania.runtime.dxfeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.TradeFixtures;
import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.net.DxLinkSubscriptionLimitExceededException;
import com.cylania.net.SocketStateSupport;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.util.DummyLogger;
import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXPublisher;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.market.Profile;
import com.dxfeed.event.market.Summary;
import com.dxfeed.event.market.Trade;
import com.dxfeed.event.option.Greeks;
import com.dxfeed.event.option.TheoPrice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The native dxFeed streamer over the in-process dxfeed stand-in: a PUBLISHER endpoint connected
 * to the streamer's dxLink address plays the server.
 */
class DxFeedNativeStreamerTest {

    private static final String URL = "https://feed.test/realtime";
    /**
     * Static so the count keeps rising across test instances, and each test takes the next token.
     */
    private static final AtomicInteger TOKENS = new AtomicInteger();
    /**
     * Option symbol whose quote is stored in setup; subscriptions and published option events must
     * use this exact string.
     */
    private static final String OPTION = ".SPY240119C450";

    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    private final DxFeedNativeQuoteStreamerImpl streamer = new DxFeedNativeQuoteStreamerImpl(runLoop, DummyLogger.FACTORY);
    /** A new token per test gives each test its own address, so no candles carry over. */
    private final String token = "token-" + TOKENS.incrementAndGet();
    private final Map<String, Quote> quotes = new HashMap<>();
    /**
     * Copy-on-write because candle batches may be appended from another thread while the test
     * reads the list.
     */
    private final List<CandleEvent> candles = new CopyOnWriteArrayList<>();
    private DXEndpoint server;
    private DXPublisher publisher;

    @BeforeEach
    void connect() {
        quotes.put("SPY", new StockQuote(Security.stock("SPY")));
        quotes.put(OPTION, new OptionQuote(TradeFixtures.option(new Date(1_705_622_400_000L), OptionType.CALL, 450)));
        // Routes each market event to the quote stored under its event symbol, so only the stock
        // and OPTION have a target.
        streamer.setMarketEventListener(adapter -> adapter.apply(quotes.get(adapter.getEventSymbol())));
        streamer.setCandleEventListener(candles::addAll);
        streamer.connect(URL, token);
        // The publisher connects to the address built from the same pattern, URL and token as the
        // streamer, so its events reach the streamer's feed.
        server = DXEndpoint.newBuilder().withRole(DXEndpoint.Role.PUBLISHER).build()
                .connect(String.format(DxFeedNativeQuoteStreamerImpl.DXLINK_URL_PATTERN, URL, token));
        publisher = server.getPublisher();
    }

    @AfterEach
    void close() {
        streamer.close();
        server.close();
        runLoop.tearDown();
    }

    @Test
    void publishedEventsReachTheSubscribedQuotesAndCandles() throws Exception {
        streamer.subscribeToStockData(List.of("SPY"));
        streamer.subscribeToOptionData(List.of(OPTION));
        long from = 1_700_000_000_000L;
        // Candle subscriptions carry a start time, and candles dated before it are filtered out.
        streamer.subscribeToCandleData("SPY{=5m}", from);

        com.dxfeed.event.market.Quote quote = new com.dxfeed.event.market.Quote("SPY");
        quote.setBidPrice(450.10);
        quote.setAskPrice(450.20);
        quote.setBidSize(3);
        quote.setAskSize(4);
        Trade trade = new Trade("SPY");
        trade.setPrice(450.15);
        trade.setSize(100);
        trade.setDayVolume(1_000_000);
        Summary summary = new Summary("SPY");
        summary.setDayOpenPrice(448);
        summary.setDayHighPrice(451);
        summary.setDayLowPrice(447);
        summary.setPrevDayClosePrice(446.5);
        Profile profile = new Profile("SPY");
        profile.setDescription("SPDR S&P 500");
        profile.setTradingHalted(true);
        Greeks greeks = new Greeks(OPTION);
        greeks.setVolatility(0.25);
        greeks.setDelta(0.55);
        TheoPrice theo = new TheoPrice(OPTION);
        theo.setPrice(5.25);
        Summary optionSummary = new Summary(OPTION);
        optionSummary.setOpenInterest(1234);
        // Not subscribed, so it reaches nobody.
        Trade other = new Trade("QQQ");
        other.setPrice(1);
        // Eleven events go out in one batch; the three candles sit 300,000 ms before, at and after
        // the start time.
        publisher.publishEvents(List.of(quote, trade, summary, profile, greeks, theo, optionSummary, other,
                candle(from - 300_000, 1), candle(from, 2), candle(from + 300_000, 3)));

        StockQuote spy = (StockQuote) quotes.get("SPY");
        OptionQuote option = (OptionQuote) quotes.get(OPTION);
        // Waits on one value each from the option summary, the candle feed and the profile, so the
        // checks below run after those updates have been applied.
        await(() -> option.getOpenInterest() == 1234 && candles.size() == 2 && spy.getDescription() != null);
        assertEquals(450.10, spy.getBid());
        assertEquals(450.20, spy.getAsk());
        assertEquals(4, spy.getAskSize());
        assertEquals(450.15, spy.getLast());
        assertEquals(1_000_000, spy.getVolume());
        // The summary's day high and previous day close surface as the quote's high and close.
        assertEquals(451, spy.getHigh());
        assertEquals(446.5, spy.getClose());
        assertTrue(spy.isTradingHalted());
        assertEquals(0.55, option.getDelta());
        // The greeks volatility of 0.25 is a fraction and surfaces as 25 percent.
        assertEquals(25, option.getImpliedVolatility().getPercent(), 1e-9);
        assertEquals(5.25, option.getTheoreticalPrice());

        // Only candles from the subscription's start arrive, as CandleEvents.
        assertEquals(from, candles.get(0).getTime().getTime());
        assertEquals("SPY{=5m}", candles.get(0).getEventSymbol());
        // The second candle is the one at from + 300,000, whose close of 3 was shifted by the half
        // added in candle().
        assertEquals(3.5, candles.get(1).getClose());
    }

    @Test
    void candlesPublishedBeforeTheSubscriptionArriveFromItsStartTime() throws Exception {
        long from = 1_700_000_000_000L;
        // Both candles are published before any subscription exists; only the one at the start
        // time arrives, with close 2 + 0.5 = 2.5.
        publisher.publishEvents(List.of(candle(from - 60_000, 1), candle(from, 2)));
        streamer.subscribeToCandleData("SPY{=5m}", from);
        await(() -> candles.size() == 1);
        assertEquals(2.5, candles.get(0).getClose());
    }

    @Test
    void historicalCandlesGoToTheirOwnListener() throws Exception {
        List<CandleEvent> historical = new CopyOnWriteArrayList<>();
        streamer.setHistoricalCandleEventListener(historical::addAll);
        long from = 1_700_000_000_000L;
        // Historical subscriptions report through their own listener.
        streamer.subscribeToHistoricalCandles("SPY{=5m}", from);
        // A time with 512 ms or more in its last second keeps its value.
        publisher.publishEvents(List.of(candle(from + 750, 1)));
        await(() -> historical.size() == 1);
        assertEquals(from + 750, historical.get(0).getTime().getTime());
        // The live candle list stays empty, so historical candles never mix with live ones.
        assertTrue(candles.isEmpty());
    }

    @Test
    void unsubscribedSymbolsStopReceiving() throws Exception {
        streamer.subscribeToStockData(List.of("SPY"));
        // Unsubscribing right after subscribing must leave the stock with no delivery.
        streamer.unsubscribeFromStockData(List.of("SPY"));
        // The last price before publishing is the baseline, whatever value a new quote starts
        // with.
        double lastBefore = quotes.get("SPY").getLast();
        Trade trade = new Trade("SPY");
        trade.setPrice(10);
        publisher.publishEvents(List.of(trade));
        // When nothing should arrive there is no event to wait for, so a fixed pause gives a stray
        // trade time to land before the loop is drained and checked.
        Thread.sleep(200);
        runLoop.waitUntilEmptyTasks(2000);
        assertEquals(lastBefore, quotes.get("SPY").getLast());
    }

    @Test
    void pauseAndReconnectReachConnectionListeners() throws Exception {
        List<SocketStateSupport.State> states = new CopyOnWriteArrayList<>();
        streamer.addConnectionStateListener(states::add);
        assertFalse(streamer.isClosed());
        // pause marks the streamer closed at once, without waiting for the loop.
        streamer.pause();
        assertTrue(streamer.isClosed());
        // reconnect reopens it under a new token; the listener sees two NONE states followed by
        // OPEN.
        streamer.reconnect("token-2");
        assertFalse(streamer.isClosed());
        await(() -> states.size() == 3);
        assertEquals(List.of(SocketStateSupport.State.NONE, SocketStateSupport.State.NONE, SocketStateSupport.State.OPEN), states);
    }

    @Test
    void subscribingPastFiftyThousandThrows() {
        List<String> symbols = new ArrayList<>();
        // 10,000 symbols at five events each come to 50,000 subscriptions.
        for (int i = 0; i < 10_000; i++) {
            symbols.add("S" + i);
        }
        // Five underlying events per symbol reach the limit.
        assertThrows(DxLinkSubscriptionLimitExceededException.class, () -> streamer.subscribeToStockData(symbols));
    }

    /**
     * Builds a candle on the subscribed symbol with its close set to the argument plus 0.5, which
     * is why expected closes end in .5.
     */
    private static Candle candle(long time, double close) {
        Candle candle = new Candle(CandleSymbol.valueOf("SPY{=5m}"));
        candle.setTime(time);
        candle.setClose(close + 0.5);
        return candle;
    }

    /**
     * Polls for up to 5000 ms, draining the run loop before each check so listener work queued
     * there has run; the final assertTrue fails the test if time runs out.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            runLoop.waitUntilEmptyTasks(1000);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
