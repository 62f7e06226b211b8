/*
 * Runs RunLoopDxQuoteService over a DXFeedStreamerImpl, built from its factories, against a
 * CometdServer on loopback, with an IndependentRunLoop driving the work. The test connects,
 * subscribes a stock and an option, and checks that a price published before subscribing and one
 * published after both reach the quotes. It then unsubscribes the option and checks that only the
 * stock keeps updating. Calls into the quote service go through onLoop with the run loop, and
 * waitFor is used for every value that arrives asynchronously.
 */
package com.cylania.dx.net;

import static com.cylania.StreamingFixtures.onLoop;
import static com.cylania.StreamingFixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.StreamingFixtures;
import com.cylania.net.CometStreamerFactory_Factory;
import com.cylania.runtime.json.JsonBuilderFactoryImpl_Factory;
import com.cylania.runtime.net.JsonResponseConverterImpl_Factory;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.CometdServer;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.ui.dx.net.RunLoopDxQuoteService;
import com.cylania.ui.dx.net.RunLoopDxQuoteService_Factory;
import com.cylania.util.RequestState;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The quote service on the legacy cometd streamer, DXFeedStreamerImpl, against the cometd
 * stand-in server on loopback.
 */
class CometStreamingTest {

    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    private final CometdServer server = new CometdServer();

    @AfterEach
    void stop() throws InterruptedException {
        // The server is stopped before the run loop is torn down.
        server.stop(1000);
        runLoop.tearDown();
    }

    /**
     * The payload's sizes are fixed at 2 and 4, which is where callQuote's bid size of 2 comes
     * from.
     */
    private static Map<String, Object> quote(double bid, double ask) {
        return Map.of("bidPrice", bid, "askPrice", ask, "bidSize", 2L, "askSize", 4L);
    }

    @Test
    void subscribedQuotesFollowThePublishedPricesUntilUnsubscribed() throws Exception {
        server.open();
        // Published before the streamer exists, so SPY's value must reach a subscriber that joins
        // later.
        server.publish("Quote", "SPY", quote(450.1, 450.2));
        DXFeedStreamerImpl streamer = DXFeedStreamerImpl_Factory.newInstance(
                CometStreamerFactory_Factory.newInstance(JsonBuilderFactoryImpl_Factory.newInstance(),
                        StreamingFixtures.webSockets(runLoop), JsonResponseConverterImpl_Factory.newInstance()),
                JsonBuilderFactoryImpl_Factory.newInstance());
        // Handshake, then the first /meta/connect, complete the connect.
        RequestState connect = streamer.connect(server.url(""), "token-1");
        assertTrue(waitFor(connect::isLoaded), connect.getDetailedStatus());

        RunLoopDxQuoteService quotes = RunLoopDxQuoteService_Factory.newInstance(runLoop, StreamingFixtures.SNAPSHOTS, streamer);
        Security call = TwSymbolUtil.INSTANCE.parse("SPY   240315C00450000", new Date(1_704_880_800_000L));
        Map<Security, Quote> subscribed = onLoop(runLoop, () -> quotes.getQuotes(List.of(Security.stock("SPY"), call)));
        Quote spyQuote = subscribed.get(Security.stock("SPY"));
        Quote callQuote = subscribed.get(call);

        // The stock gets the price published before it subscribed, the option the one after.
        assertTrue(waitFor(() -> spyQuote.getBid() == 450.1 && callQuote.isSubscribed()));
        // Published only once the option reads as subscribed, so its price arrives as a live
        // update.
        server.publish("Quote", ".SPY240315C450", quote(5.1, 5.3));
        assertTrue(waitFor(() -> callQuote.getBid() == 5.1));
        assertEquals(5.3, callQuote.getAsk());
        assertEquals(2, callQuote.getBidSize());

        onLoop(runLoop, () -> {
            quotes.unsubscribeQuote(callQuote);
            return null;
        });
        assertTrue(waitFor(() -> !callQuote.isSubscribed()));
        server.publish("Quote", ".SPY240315C450", quote(6.1, 6.3));
        // The stock's later price is what the test waits for, which gives the option's earlier
        // publish time to arrive had it still been subscribed; its bid then staying at 5.1 shows
        // it was dropped.
        server.publish("Quote", "SPY", quote(451.1, 451.2));
        assertTrue(waitFor(() -> spyQuote.getBid() == 451.1));
        assertEquals(5.1, callQuote.getBid());
    }
}
