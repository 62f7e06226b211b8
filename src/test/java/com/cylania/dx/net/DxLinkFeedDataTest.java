/*
 * Drives DxLinkStreamer through a ScriptedSocket so the test plays the server one message at a
 * time. Before each test the streamer connects, the socket is opened and AUTH_STATE is received;
 * each test then feeds FEED_CONFIG and FEED_DATA and checks what lands in a quote cache keyed by
 * symbol. The streamer's QUOTE_DATA observer passes each event to its schema's updateQuotes with
 * that cache. runLoop.waitUntilEmptyTasks after injected messages lets queued work finish before
 * assertions. The handshake test also checks DxLinkMessageFactory output for feed setup and
 * batched subscriptions.
 */
package com.cylania.dx.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.DummyModule;
import com.cylania.dx.net.eventSchema.AbstractQuoteEventSchema;
import com.cylania.dx.net.eventSchema.DxEventSchemaRegistry;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.net.WebSocketClient;
import com.cylania.runtime.json.JsonBuilderFactoryImpl;
import com.cylania.runtime.net.JsonResponseConverterImpl;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.util.DummyLogger;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DxLinkStreamer over a scripted socket: setup, auth, channels, then COMPACT FEED_DATA rows parsed
 * in the server's FEED_CONFIG field order onto cached quotes, as DXQuoteService applies them.
 */
class DxLinkFeedDataTest {

    /** Records what the streamer sends; the test plays the server through its listener. */
    private static final class ScriptedSocket implements WebSocketClient {
        /**
         * Copy-on-write, since the streamer may send while the test thread reads the list.
         */
        final List<String> sent = new CopyOnWriteArrayList<>();
        String url;
        /**
         * Set only by connect; receive uses it, so receive before connect throws
         * NullPointerException.
         */
        Listener listener;

        @Override
        public RequestState connect(String url, Listener listener, String stompVersion) {
            this.url = url;
            this.listener = listener;
            // Returns success at once without calling onOpen; the test opens the socket itself.
            return RequestState.success();
        }

        @Override
        public RequestState send(String string) {
            sent.add(string);
            return RequestState.success();
        }

        @Override
        public boolean isClosed() {
            return false;
        }

        @Override
        public RequestState close() {
            return RequestState.success();
        }

        /**
         * Hands a server message straight to the streamer's listener on the calling thread.
         */
        void receive(String message) {
            listener.onMessage(this, message);
        }
    }

    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    private final ScriptedSocket socket = new ScriptedSocket();
    /**
     * The quotes FEED_DATA rows are applied to, keyed by event symbol; SPY and QQQ are put in
     * before connecting.
     */
    private final Map<String, Quote> cache = new HashMap<>();
    private DxLinkMessageFactory messages;
    private DxLinkStreamer streamer;

    @BeforeEach
    void authorize() throws Exception {
        messages = new DxLinkMessageFactory(new JsonBuilderFactoryImpl(),
                DummyModule.providesPlatformDetails(), new DxEventSchemaRegistry());
        streamer = new DxLinkStreamer(DummyLogger.FACTORY, () -> socket, new JsonResponseConverterImpl(), messages, runLoop);
        streamer.registerDataServiceObserver(DxDataType.QUOTE_DATA,
                event -> ((AbstractQuoteEventSchema) event.getEventSchema()).updateQuotes(cache, event.getData()));
        cache.put("SPY", new StockQuote(Security.stock("SPY")));
        cache.put("QQQ", new StockQuote(Security.stock("QQQ")));

        streamer.connect("http://127.0.0.1:9/dxlink", "secret");
        // The scripted connect never opens the socket, so onOpen is called here, and the wait lets
        // the streamer send SETUP and AUTH before the AUTH_STATE reply arrives.
        socket.listener.onOpen(socket);
        runLoop.waitUntilEmptyTasks(2000);
        socket.receive("{\"type\":\"AUTH_STATE\",\"channel\":0,\"state\":\"UNAUTHORIZED\"}");
        runLoop.waitUntilEmptyTasks(2000);
    }

    @AfterEach
    void stop() {
        runLoop.tearDown();
    }

    @Test
    void compactRowsUpdateTheCachedQuotesInTheServersFieldOrder() throws Exception {
        // The server answers with its own order, which need not be the requested one.
        socket.receive("{\"type\":\"FEED_CONFIG\",\"channel\":1,\"aggregationPeriod\":0.1,\"dataFormat\":\"COMPACT\","
                + "\"eventFields\":{\"Quote\":[\"eventSymbol\",\"eventType\",\"askPrice\",\"bidPrice\",\"askSize\",\"bidSize\"]}}");
        // Read in the server's order eventSymbol, eventType, askPrice, bidPrice, askSize, bidSize,
        // each row is six values: SPY gets ask 450.2, bid 450.1, ask size 4, bid size 3, and QQQ
        // gets bid 380.5.
        socket.receive("{\"type\":\"FEED_DATA\",\"channel\":1,\"data\":[\"Quote\",["
                + "\"SPY\",\"Quote\",450.2,450.1,4,3,"
                + "\"QQQ\",\"Quote\",380.6,380.5,2,1]]}");
        runLoop.waitUntilEmptyTasks(2000);

        Quote spy = cache.get("SPY");
        assertEquals(450.1, spy.getBid());
        assertEquals(450.2, spy.getAsk());
        assertEquals(3, spy.getBidSize());
        assertEquals(4, spy.getAskSize());
        assertTrue(spy.isSubscribed());
        assertEquals(380.5, cache.get("QQQ").getBid());
        // The aggregation period comes from FEED_CONFIG, not from what was requested.
        assertEquals(0.1, streamer.getServerTickerAggregationPeriod());
    }

    @Test
    void ivrTradesSetTheRankOnTheUnderlying() throws Exception {
        socket.receive("{\"type\":\"FEED_CONFIG\",\"channel\":1,\"aggregationPeriod\":1,\"dataFormat\":\"COMPACT\","
                + "\"eventFields\":{\"Trade\":[\"eventType\",\"eventSymbol\",\"price\",\"dayVolume\",\"size\"]}}");
        // A row for SPY.IVR with price 35.5 lands on the SPY quote as an implied volatility rank
        // of 35.5 percent.
        socket.receive("{\"type\":\"FEED_DATA\",\"channel\":1,\"data\":[\"Trade\",[\"Trade\",\"SPY.IVR\",35.5,0,0]]}");
        runLoop.waitUntilEmptyTasks(2000);
        assertEquals(35.5, ((StockQuote) cache.get("SPY")).getImpliedVolatilityRank().getPercent(), 1e-9);
    }

    @Test
    void handshakeSendsSetupAndTokenThenAsksForTheExpectedFieldsInBatches() {
        assertEquals("ws://127.0.0.1:9/dxlink", socket.url);
        assertTrue(socket.sent.get(0).contains("\"type\":\"SETUP\""));
        assertTrue(socket.sent.get(1).contains("\"type\":\"AUTH\",\"channel\":0,\"token\":\"secret\""));

        // Built with a fresh registry, apart from the streamer; the fastest aggregation appears in
        // the JSON as 0.1.
        String tickerSetup = messages.feedSetup(1, DxLinkAggregationPeriod.FASTEST, new DxEventSchemaRegistry(), DxEventType.TICKER_CHANNEL).toJson();
        assertTrue(tickerSetup.contains("\"acceptAggregationPeriod\":0.1"));
        assertTrue(tickerSetup.contains("\"Quote\":[\"eventType\",\"eventSymbol\",\"bidPrice\",\"askPrice\",\"bidSize\",\"askSize\",\"bidExchangeCode\",\"askExchangeCode\"]"));
        assertTrue(tickerSetup.contains("\"TradeETH\":[\"eventType\",\"eventSymbol\",\"price\""));

        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < 600; i++) {
            symbols.add("S" + i);
        }
        // 600 symbols with 564 as the last argument give 2 batches; S563 falls in the first and
        // S599 in the second, as a Profile entry among others.
        List<JsonObjectBuilder> batches = messages.batchFeedSubscriptionAdd(1, DxEventType.STOCK, symbols, 564);
        assertEquals(2, batches.size());
        assertTrue(batches.get(1).toJson().contains("{\"type\":\"Profile\",\"symbol\":\"S599\"}"));
        assertFalse(batches.get(1).toJson().contains("\"S563\""));
    }
}
