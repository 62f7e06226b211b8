/*
 * Checks that the brokerage streamer manager reconnects a dropped websocket after a back-off and
 * leaves an explicitly closed one closed. A local STOMP server accepts the socket. SocketStreamer
 * passes the socket's open, close and error callbacks to SocketStateSupport so the manager sees
 * each state change, and it counts every connect call in the shared connects counter. Manager
 * counts reconnect successes separately from the first connect. All manager calls run on the run
 * loop through onLoop, while the test thread polls state with waitFor.
 */
package com.cylania.ui.manager;

import static com.cylania.StreamingFixtures.onLoop;
import static com.cylania.StreamingFixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.StreamingFixtures;
import com.cylania.net.SocketStateSupport;
import com.cylania.net.WebSocketClient;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.StompServer;
import com.cylania.ui.net.BrokerageStreamer;
import com.cylania.util.DummyLogger;
import com.cylania.util.RequestState;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A brokerage streamer manager keeps a websocket to a stand-in server open: a dropped
 * connection is retried after a back-off, an explicit close is not.
 */
class BrokerageStreamerReconnectTest {

    /**
     * Shared by the websocket factory and the manager, so socket callbacks and manager steps run
     * on the same loop.
     */
    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    private final StompServer server = new StompServer("trader", "secret");
    /**
     * Counts every connect attempt, the first and each retry, so the test can show that none
     * happens after an explicit close.
     */
    private final AtomicInteger connects = new AtomicInteger();

    /** The caller's streamer: one websocket to the STOMP stand-in, reporting its state. */
    private final class SocketStreamer extends SocketStateSupport implements BrokerageStreamer {
        private final WebSocketClient socket = StreamingFixtures.webSockets(runLoop).create();

        @Override
        public boolean isClosed() {
            return socket.isClosed();
        }

        @Override
        public RequestState connect() {
            // Counted before the socket is asked to connect, so an attempt that later fails is
            // still counted.
            connects.incrementAndGet();
            // Each callback reports to SocketStateSupport with this streamer as the source, which
            // is how the manager learns of opens, drops and errors.
            return socket.connect(server.url("/accounts"), new WebSocketClient.Listener() {
                @Override
                public void onOpen(WebSocketClient webSocket) {
                    triggerSocketOpen(SocketStreamer.this);
                }

                @Override
                public void onClose(WebSocketClient webSocket, int code, String reason) {
                    triggerSocketClosed(SocketStreamer.this, code, reason);
                }

                @Override
                public void onError(WebSocketClient webSocket, Throwable t) {
                    triggerSocketError(SocketStreamer.this, t);
                }

                // Messages are ignored because the test only watches connection state.
                @Override
                public void onMessage(WebSocketClient webSocket, String text) {
                }
            }, "stomp");
        }

        @Override
        public RequestState close() {
            return socket.close();
        }
    }

    /**
     * handleConnectSuccess does nothing, so the first open never raises reconnects and a positive
     * count can only come from a retry.
     */
    private static final class Manager extends SocketBrokerageStreamerManager {
        final AtomicInteger reconnects = new AtomicInteger();

        Manager(BrokerageStreamer streamer, IndependentRunLoop runLoop) {
            super(streamer, DummyLogger.FACTORY, runLoop);
        }

        @Override
        protected void handleConnectSuccess() {
        }

        @Override
        protected void handleReconnectSuccess() {
            reconnects.incrementAndGet();
        }
    }

    @AfterEach
    void stop() throws InterruptedException {
        // The server is stopped before the loop, after every test and whatever its outcome.
        server.stop(1000);
        runLoop.tearDown();
    }

    @Test
    void aDroppedConnectionIsRetriedAfterABackOffAndAnExplicitCloseIsNot() throws Exception {
        server.open();
        Manager manager = new Manager(new SocketStreamer(), runLoop);
        onLoop(runLoop, manager::connect);
        assertTrue(waitFor(() -> SocketStateSupport.State.OPEN == manager.getStreamerState()));

        // Taken just before the drop, so the elapsed time below runs from the drop to the reopened
        // connection.
        long dropped = System.currentTimeMillis();
        server.dropConnections();
        // A reconnect success is required as well as OPEN, so a state that has not yet changed
        // after the drop cannot pass.
        assertTrue(waitFor(() -> 0 < manager.reconnects.get() && SocketStateSupport.State.OPEN == manager.getStreamerState()));
        // The first retry waits half to one and a half times the initial second.
        assertTrue(System.currentTimeMillis() - dropped >= SocketBrokerageStreamerManager.RECONNECT_INITIAL_INTERVAL / 2);

        onLoop(runLoop, manager::close);
        assertTrue(waitFor(() -> SocketStateSupport.State.CLOSE == manager.getStreamerState()));
        // Snapshot taken after the close has settled; any later increase would mean a retry was
        // still scheduled.
        int connected = connects.get();
        // Longer than any first retry would wait.
        Thread.sleep(SocketBrokerageStreamerManager.RECONNECT_INITIAL_INTERVAL * 3 / 2 + 100);
        // The count is unchanged after waiting past the longest first retry, so the explicit close
        // scheduled no reconnect.
        assertEquals(connected, connects.get());
        assertTrue(manager.isExplicitCloseRequested());
        assertTrue(manager.isClosed());
    }
}
