/*
 * Runs a STOMP streamer against a local StompServer through connect, subscribe, delivery of
 * published JSON, a dropped connection with automatic reconnect and resubscribe, unsubscribe and
 * shutdown. Every call into the streamer goes through onLoop on the run loop, while the test
 * thread polls for results with waitFor. The streamer's timers use fastLoop, which shortens every
 * delay so heartbeats and reconnects happen within the test. After each test the server is stopped
 * and the loop torn down.
 */
package com.cylania.net;

import static com.cylania.StreamingFixtures.onLoop;
import static com.cylania.StreamingFixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.StreamingFixtures;
import com.cylania.runtime.net.JsonResponseConverterImpl_Factory;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.StompServer;
import com.cylania.util.DummyLogger;
import com.cylania.util.RequestState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;

/**
 * A STOMP streamer from StompStreamerFactory against the STOMP stand-in server on loopback.
 */
class StompStreamingTest {

    private static final String TOPIC = "/topic/quote-alerts";

    /**
     * This loop owns the thread that the streamer and web sockets run on; stop tears it down.
     */
    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    /**
     * The server accepts these credentials, which the streamer is created with below.
     */
    private final StompServer server = new StompServer("trader", "secret");

    /**
     * The same loop with delays a hundred times shorter, so the 10 s heartbeat and reconnect waits
     * take about 100 ms.
     */
    private final RunLoop fastLoop = new RunLoop() {
        // Immediate tasks pass through unchanged; only scheduled delays are scaled.
        @Override
        public LoopCancellable next(Runnable task) {
            return runLoop.next(task);
        }

        @Override
        public LoopCancellable later(long delayInMs, Runnable task) {
            // Integer division: a 10000 ms delay becomes 100 ms, and any delay under 100 ms
            // becomes 0.
            return runLoop.later(delayInMs / 100, task);
        }

        @Override
        public void execute(Runnable command) {
            runLoop.execute(command);
        }
    };

    @AfterEach
    void stop() throws InterruptedException {
        server.stop(1000);
        runLoop.tearDown();
    }

    @Test
    void receivesPublishedMessagesAcrossAServerDropUntilUnsubscribed() throws Exception {
        server.open();
        // Web sockets get the plain loop, while the streamer's own timers get fastLoop.
        StompStreamer streamer = StompStreamerFactory_Factory.newInstance(StreamingFixtures.webSockets(runLoop),
                JsonResponseConverterImpl_Factory.newInstance(), DummyLogger.FACTORY, fastLoop)
                .create(server.url("/stomp"), "trader", "secret", getClass());
        CountDownLatch resubscribed = new CountDownLatch(1);
        // The latch opens on the first reconnect event, which happens only after the drop below.
        streamer.addObserver(StompStreamer.State.reconnect, event -> resubscribed.countDown());
        // connect returns a RequestState; its detailed status becomes the failure message if
        // loading times out.
        RequestState connected = onLoop(runLoop, () -> streamer.connect(true));
        assertTrue(waitFor(connected::isLoaded), connected.getDetailedStatus());

        List<StreamerMessage> received = new CopyOnWriteArrayList<>();
        StompSubscription subscription = onLoop(runLoop, () -> streamer.subscribe(TOPIC));
        subscription.addListener(received::add);
        // The test waits until the server counts the subscriber so the publish has a recipient.
        assertTrue(waitFor(() -> server.subscriberCount(TOPIC) == 1));
        server.publish(TOPIC, "{\"symbol\":\"SPY\",\"price\":450.5}");
        assertTrue(waitFor(() -> received.size() == 1));
        assertEquals(TOPIC, received.get(0).getTopic());
        assertEquals("SPY", received.get(0).getBody().get("symbol"));
        // Heartbeats arrive only because fastLoop shortens their interval.
        assertTrue(waitFor(() -> server.heartbeats() > 0));

        // The server drops the connection: the streamer reconnects by itself and subscribes again.
        server.dropConnections();
        assertTrue(resubscribed.await(5, TimeUnit.SECONDS));
        // The streamer has subscribed again on the new connection without any call from the test.
        assertTrue(waitFor(() -> server.subscriberCount(TOPIC) == 1));
        server.publish(TOPIC, "{\"symbol\":\"QQQ\",\"price\":380.5}");
        assertTrue(waitFor(() -> received.size() == 2));
        assertEquals("QQQ", received.get(1).getBody().get("symbol"));

        onLoop(runLoop, () -> streamer.unsubscribe(subscription));
        assertTrue(waitFor(() -> server.subscriberCount(TOPIC) == 0));
        // shutdown returns nothing, so the lambda returns null to fit onLoop's value-returning
        // form.
        onLoop(runLoop, () -> {
            streamer.shutdown();
            return null;
        });
        assertTrue(waitFor(streamer::isClosed));
    }
}
