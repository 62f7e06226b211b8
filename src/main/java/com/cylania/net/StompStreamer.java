/*
 * Keeps one STOMP session over a WebSocket. connect opens the socket, the listener sends a CONNECT
 * frame on open, and the server's CONNECTED frame starts the heartbeat, resends every stored
 * subscription and marks connectedState loaded. Subscriptions live in a map keyed by destination,
 * so they outlast disconnects and are replayed on each reconnect; MESSAGE frames are parsed as
 * JSON and fired on the matching subscription. onClose resets connectedState, fires State.closed
 * and calls scheduleReconnect; socket errors and ERROR frames go through close.
 */
package com.cylania.net;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ObserverRegistry;
import com.cylania.mapping.SourceHelper;
import com.cylania.util.DoughLogger;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tasty.common.util.StringUtil;
import tasty.runloop.EndlessExponentialRetry;
import tasty.runloop.Interval;
import tasty.runloop.RunLoop;

public class StompStreamer {

    /**
     * Observer keys: reconnect fires after CONNECTED when stored subscriptions were resent, and
     * closed fires when the socket is seen closed.
     */
    public enum State implements Key {
        reconnect,
        closed
    }

    /**
     * WebSocket subprotocol passed to every connect.
     */
    private static final String PROTOCOL = "stomp";
    public static final long RECONNECT_TIMEOUT = 10000L;
    /**
     * HEARTBEAT_INTERVAL equals the 10000 in the heart-beat header of the CONNECT frame, which
     * STOMP counts in milliseconds.
     */
    public static final long HEARTBEAT_INTERVAL = 10000L;

    private final ObserverRegistry<Event> observerRegistry = new ObserverRegistry<>(getClass().getName());

    private final DoughLogger logger;

    private final WebSocketClient webSocketClient;
    private final String url;
    private final String username;
    private final String password;
    /**
     * Loaded only when a CONNECTED frame arrives and reset with an error on close or socket error;
     * connect returns it, so callers wait for the STOMP handshake, not just for the socket to
     * open.
     */
    private final RequestState connectedState = new RequestState();
    /**
     * At most one subscription per topic; entries are kept while disconnected and resent on
     * CONNECTED.
     */
    private final Map<String, StompSubscription> subscriptions = new ConcurrentHashMap<>();
    private final JsonResponseConverter jsonResponseConverter;
    /**
     * Never reset, so ids stay unique across reconnects.
     */
    private final AtomicInteger subscriptionCounter = new AtomicInteger();

    /**
     * Started by scheduleReconnect, cancelled by onOpen and shutdown.
     */
    private final EndlessExponentialRetry reconnectLooper;

    /**
     * Scheduled on CONNECTED; cancelled by close, onClose and shutdown.
     */
    private final Interval heartbeatLooper;

    /**
     * Gate for scheduleReconnect; set by connect and close, cleared by shutdown.
     */
    private boolean autoReconnect = false;

    public StompStreamer(String url,
                         String username,
                         String password,
                         WebSocketClientFactory websocketClientFactory,
                         JsonResponseConverter jsonResponseConverter,
                         DoughLogger logger,
                         RunLoop runLoop) {
        this.logger = logger;
        this.url = url;
        this.username = username;
        this.password = password;
        // One WebSocketClient for the streamer's whole life, reused for every reconnect.
        this.webSocketClient = websocketClientFactory.create();
        this.jsonResponseConverter = jsonResponseConverter;
        this.reconnectLooper = new EndlessExponentialRetry(RECONNECT_TIMEOUT, EndlessExponentialRetry.DEFAULT_MAX_INTERVAL, runLoop, () -> {
            logger.debug("Reconnecting");
            // Passes true so a retry-driven connect keeps auto-reconnect on for the next drop.
            connect(true);
        });
        this.heartbeatLooper = new Interval(runLoop, HEARTBEAT_INTERVAL, this::sendHeartbeat);
    }

    public void scheduleReconnect() {
        if(!autoReconnect) {
            // will only auto-reconnect after connect was called or after a close call with an autoReconnect
            // flag set.
            return;
        }
        logger.debug("Schedule auto-reconnect");
        reconnectLooper.schedule();
    }

    /**
     * When the handshake is done it returns the loaded state at once and leaves autoReconnect
     * unchanged. Otherwise the returned state follows the socket steps and then connectedState, so
     * it completes only after the CONNECTED frame.
     */
    public RequestState connect(boolean autoReconnect) {
        if(connectedState.isLoaded()) {
            return connectedState;
        }
        this.autoReconnect = autoReconnect;
        // close an open socket first so there are no parallel connections.
        if(!webSocketClient.isClosed()) {
            return WrappedRequestState.wrappedLegacy(webSocketClient.close())
                    .thenComposeLegacy(ignored -> webSocketClient.connect(url, listener, PROTOCOL))
                    .thenComposeLegacy(ignored -> connectedState);
        } else {
            return WrappedRequestState.wrappedLegacy(webSocketClient.connect(url, listener, PROTOCOL))
                    .thenComposeLegacy(ignored -> connectedState);
        }
    }

    /**
     * Stores autoReconnect before closing, so the later onClose schedules or skips the reconnect
     * accordingly. With the socket open the result is the client's close state, and State.closed
     * fires from onClose.
     */
    public RequestState close(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        // Stops heartbeats at once instead of waiting for onClose.
        heartbeatLooper.cancel();
        if(!webSocketClient.isClosed()) {
            return webSocketClient.close();
        } else {
            trigger(State.closed);
            // Already closed: no close callback will come, so schedule the reconnect here.
            scheduleReconnect();
            return RequestState.success();
        }
    }

    public boolean isClosed() {
        return webSocketClient.isClosed();
    }

    /**
     * First closes with autoReconnect off and, once that completes, calls itself again; the pass
     * that finds the socket closed clears subscriptions and cancels both loopers.
     */
    public void shutdown() {
        if(!isClosed()) {
            close(false).addCompleteListener(state -> shutdown());
        } else {
            // ensures schedule reconnect does nothing anymore
            autoReconnect = false;
            subscriptions.clear();
            heartbeatLooper.cancel();
            reconnectLooper.cancel();
        }
    }

    protected void sendMessage(StompMessage msg) {
        // Serializes to a null-terminated STOMP frame before sending.
        String raw = StompStreamerFactory.serializeMessage(msg);
        webSocketClient.send(raw);
    }

    /**
     * The first call gives "sub-0", the next "sub-1", and so on.
     */
    public String nextSubscriptionId() {
        return "sub-" + subscriptionCounter.getAndIncrement();
    }

    /**
     * Returns the stored subscription for a known topic rather than making a second one. While
     * closed, the new subscription is only stored and is sent when the next CONNECTED frame
     * arrives.
     */
    public StompSubscription subscribe(String topic) {
        StompSubscription subscription = subscriptions.get(topic);
        if(null != subscription) {
            return subscription;
        }
        subscription = new StompSubscription(topic, nextSubscriptionId());

        subscriptions.put(topic, subscription);

        if(!isClosed()) {
            StompMessage subscribe = StompMessage.subscribe(subscription.getId(), topic);
            sendMessage(subscribe);
        }

        return subscription;
    }

    /**
     * Looks up by destination, so any subscription object for the same topic removes the stored
     * one; the UNSUBSCRIBE uses the stored id. Returns null when the topic was not subscribed.
     */
    public StompSubscription unsubscribe(StompSubscription subscription) {
        String topic = subscription.getDestination();
        StompSubscription existingSubscription = subscriptions.get(topic);
        if(null == existingSubscription) {
            return null;
        }
        subscriptions.remove(topic);
        if(!isClosed()) {
            StompMessage unsubscribe = StompMessage.unsubscribe(existingSubscription.getId());
            sendMessage(unsubscribe);
        }
        return existingSubscription;
    }

    /**
     * Parse failures are logged and dropped; frames with no action are ignored.
     */
    private void handleWebsocketResponse(final String message) {

        StompMessage response = null;
        try {
            response = StompStreamerFactory.parseResponse(message);
        } catch (IOException e) {
            logger.error("Failed to parse message " + message, e);
            return;
        }
        if(null == response) {
            return;
        }
        final String action = response.getAction();
        if(!StringUtil.isPresent(action)) {
            return;
        }
        switch (action) {

            // Order matters: heartbeat starts, stored subscriptions are resent, reconnect lets
            // observers resync, and only then is connectedState loaded, so connect callers proceed
            // with subscriptions already in place.
            case "CONNECTED":
                heartbeatLooper.schedule();
                logger.debug("start heartbeat");
                for(StompSubscription sub: subscriptions.values()) {
                    StompMessage subscribe = StompMessage.subscribe(sub.getId(), sub.getDestination());
                    sendMessage(subscribe);
                }
                if(!subscriptions.isEmpty()) {
                    // signal re-synchronization is required
                    trigger(State.reconnect);
                }
                connectedState.setLoaded();
                break;

            case "MESSAGE":
                handleMessage(response);
                break;

            case "ERROR":
                // simply close on error frames.
                close(autoReconnect);
                logger.warn(message);
                break;

            // Any other command is logged and otherwise ignored.
            default:
                logger.info("Unhandled action: {}\n{}", action, message);
        }
    }

    /**
     * Drops frames without a destination or for an unknown topic; the body is converted as one
     * JSON object and fired with its topic.
     */
    private void handleMessage(StompMessage message) {
        String topic = message.getHeader("destination");
        if(null == topic) {
            return;
        }
        StompSubscription subscription = subscriptions.get(topic);
        if(null == subscription) {
            return;
        }
        SourceHelper convert = jsonResponseConverter.convert(message.getBody());
        StreamerMessage streamerMessage = new StreamerMessage(topic, convert);
        subscription.fire(streamerMessage);
    }

    private void sendHeartbeat() {
        if(!webSocketClient.isClosed()) {
            webSocketClient.send("\n");
        }
    }

    /**
     * Socket callbacks, shared by every connect on the one client.
     */
    private final WebSocketClient.Listener listener = new WebSocketClient.Listener() {
        @Override
        public void onOpen(WebSocketClient client) {
            // Login happens on socket open; connectedState still waits for the server's CONNECTED
            // reply.
            logger.debug("connected - login");
            String loginMessage = StompStreamerFactory.createLoginMessage(username, password);
            webSocketClient.send(loginMessage);
            // Stop auto reconnect retry looper if running - successfully connected.
            reconnectLooper.cancel();
        }

        @Override
        public void onClose(WebSocketClient client, int code, String reason) {
            logger.debug("closed");
            heartbeatLooper.cancel();
            // Reset before recording the error, so the next connect sees an unloaded state and
            // does not return early.
            connectedState.resetRequestState();
            connectedState.setErrorMessage(reason, code);
            trigger(State.closed);
            scheduleReconnect();
        }

        @Override
        public void onError(WebSocketClient client, Throwable error) {
            logger.warn("socket error", error);
            connectedState.resetRequestState();
            connectedState.setErrorMessage(error.getMessage());
            close(autoReconnect);
        }

        @Override
        public void onMessage(WebSocketClient client, String message) {
            if(message.length() > 1) { // skip single-character heartbeat frames
                try {
                    handleWebsocketResponse(message);
                }catch (Exception ex) {
                    logger.error("Failed to handle message: " + message, ex);
                }
            }
        }
    };

    /**
     * True when url is present; connect does not check it.
     */
    public boolean isValidUrl() {
        return StringUtil.isPresent(url);
    }

    /**
     * Events carry this streamer as source and the state as key.
     */
    private void trigger(State state) {
        this.observerRegistry.trigger(new Event(this, state));
    }

    public Observer<Event> addObserver(State key, Observer<Event> observer) {
        return observerRegistry.add(key, observer);
    }

    public void removeObserver(State key, Observer<Event> observer) {
        observerRegistry.remove(key, observer);
    }
}
