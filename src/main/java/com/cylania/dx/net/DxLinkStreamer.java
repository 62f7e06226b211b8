/*
 * Streams market data over a WebSocket using a JSON message protocol with typed "type" fields.
 * connect opens the socket, and onOpen sends SETUP. AUTH_STATE replies then drive a single token
 * attempt, and on AUTHORIZED, createChannels opens the ticker and candle channels, marks connectRs
 * loaded and flushes queued requests. Subscribe calls go through sendIfOpen, which queues messages
 * until connectRs is loaded. FEED_CONFIG replies register per-event field schemas, and FEED_DATA
 * replies are decoded with those schemas into DataEvents for observers keyed by data type.
 * Socket-state and auth events go to a second observer registry, and close resets all
 * per-connection state so connect can be called again.
 */
package com.cylania.dx.net;

import androidx.annotation.NonNull;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ObserverRegistry;
import com.cylania.dx.net.eventSchema.DataEvent;
import com.cylania.dx.net.eventSchema.DxEventSchemaRegistry;
import com.cylania.dx.net.eventSchema.EventSchema;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.net.JsonResponseConverter;
import com.cylania.net.SocketStateSupport;
import com.cylania.net.WebSocketClient;
import com.cylania.net.WebSocketClientFactory;
import com.cylania.util.DoughLogger;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.function.Consumer;

import javax.inject.Inject;

import tasty.common.util.Tuple;
import tasty.runloop.RunLoop;

/**
 * Channel ids are fixed: every ticker-style subscription (stock, option, futures, crypto) shares
 * channel 1, and candle history uses channel 3; FEED_CONFIG replies are told apart by these ids.
 */
@Reusable
public class DxLinkStreamer implements DXFeedStreamer {
    
    private final static int TICKER_CHANNEL = 1;
    private final static int CANDLE_CHANNEL = 3;
    /**
     * Counted as symbols times event types per symbol, so 1,000 symbols with 5 event types each
     * use 5,000 of the allowance.
     */
    public static final int MAX_ALLOWED_SUBSCRIPTION_COUNT = 50_000;
    
    /**
     * Sole key under which auth observers are stored in stateObserverRegistry; createChannels
     * triggers it once authorization succeeds.
     */
    enum Auth implements Key {
        $,
    }
    
    static String checkUrl(final String streamUrl) {
        return streamUrl.replace("http", "ws");
    }
    
    private final DoughLogger logger;
    private final WebSocketClientFactory webSocketClientFactory;
    private final JsonResponseConverter jsonResponseConverter;
    private final DxLinkMessageFactory messageFactory;
    private final RunLoop runLoop;
    private final DxEventSchemaRegistry schemaRegistry = new DxEventSchemaRegistry();
    private final ObserverRegistry<Event> stateObserverRegistry = new ObserverRegistry<>("SocketStateSupport");
    private final ObserverRegistry<DataEvent> dataServiceRegistry = new ObserverRegistry<>(getClass().getName());
    /**
     * Created lazily by addToQueue and set back to null after the flush in createChannels or by
     * close; each entry pairs a message with the RequestState already returned to its caller.
     */
    private Deque<Tuple<JsonObjectBuilder, RequestState>> messagesToSend;
    private WebSocketClient webSocketClient;
    /**
     * Null until onOpen runs and again after close, which is what isClosed reports; it becomes
     * loaded only after authorization, which is what isConnectionUnavailable checks.
     */
    private RequestState connectRs;
    /**
     * Makes sure the token is sent at most once per connection; a second non-authorized AUTH_STATE
     * closes the streamer instead of retrying.
     */
    private boolean authRequestSent = false;
    private String authToken;
    private DxLinkAggregationPeriod tickerAggregationPeriod = DxLinkAggregationPeriod.FASTEST;
    /**
     * NaN until the server's FEED_CONFIG for the ticker channel arrives; holds what the server
     * applied, which may differ from the requested period.
     */
    private double serverTickerAggregationPeriod = Double.NaN;
    private DxLinkAggregationPeriod candleAggregationPeriod = DxLinkAggregationPeriod.FAST;
    private double serverCandleAggregationPeriod = Double.NaN;
    private String serverVersion;
    private long keepaliveTimeout;
    private long acceptKeepaliveTimeout;
    /**
     * Running total kept by checkSubscriptionLimit and decreaseSubscriptionCount; reset to zero by
     * both connect and close.
     */
    private int totalSubscriptionCount;
    
    @Inject
    public DxLinkStreamer(final DoughLoggerFactory doughLoggerFactory,
                          final WebSocketClientFactory webSocketClientFactory,
                          final JsonResponseConverter jsonResponseConverter,
                          final DxLinkMessageFactory messageFactory,
                          final RunLoop runLoop) {
        this.logger = doughLoggerFactory.getLogger(getClass());
        this.webSocketClientFactory = webSocketClientFactory;
        this.jsonResponseConverter = jsonResponseConverter;
        this.messageFactory = messageFactory;
        this.runLoop = runLoop;
    }
    
    @Override
    public RequestState connect(String streamUrl, String authToken) {
        // One connection at a time: close, or a socket close or error, must clear webSocketClient
        // before connect works again.
        if (null != webSocketClient) {
            return RequestState.error("webSocketClient is already connected");
        }
        
        final String url = checkUrl(streamUrl);
        
        webSocketClient = webSocketClientFactory.create();
        // Returned to the caller at once; it is assigned to connectRs only in onOpen and marked
        // loaded only in createChannels, so it completes after authorization, not when the socket
        // opens.
        final RequestState localConnectRs = new RequestState();
        // Per-connection state is reset here because a previous close may have been skipped.
        authRequestSent = false;
        connectRs = null;
        totalSubscriptionCount = 0;
        this.authToken = authToken;
        
        webSocketClient.connect(url, new WebSocketClient.Listener() {
            
            @Override
            public void onOpen(final WebSocketClient client) {
                // Listener callbacks may arrive on the socket's own thread, so state changes are
                // posted to the run loop; SETUP goes out before connectRs is set, so sendIfOpen
                // keeps queueing until auth completes.
                runLoop.next(() -> {
                    sendSetupMessage(authToken);
                    connectRs = localConnectRs;
                    stateObserverRegistry.trigger(new Event(this, SocketStateSupport.State.OPEN));
                });
            }
            
            @Override
            public void onClose(final WebSocketClient client, final int code, final String reason) {
                runLoop.next(() -> {
                    // close is called before observers are notified, so a CLOSE observer may call
                    // connect again right away.
                    DxLinkStreamer.this.close();
                    stateObserverRegistry.trigger(new SocketStateSupport.CloseEvent(this, code, reason));
                });
            }
            
            @Override
            public void onError(final WebSocketClient client, final Throwable error) {
                runLoop.next(() -> {
                    DxLinkStreamer.this.close();
                    localConnectRs.setErrorMessage(error.getMessage());
                    stateObserverRegistry.trigger(new SocketStateSupport.ErrorEvent(this, error));
                });
            }
            
            @Override
            public void onMessage(final WebSocketClient client, final String message) {
                // Not posted here; handleMessage itself decides which message types go through the
                // run loop.
                handleMessage(message);
            }
        })
            .addCompleteListener((connectRs) -> {
                runLoop.next(() -> {
                    if (connectRs.isError()) {
                        logger.error("Failed to connect to {}", url, connectRs.getErrorMessage());
                        localConnectRs.syncWithAnotherRequest(connectRs);
                        close(false);
                    }
                });
            });
        return localConnectRs;
    }
    
    /**
     * Returns the queued RequestState, which later mirrors the real send result, or the send
     * result directly when the connection is authorized.
     */
    private RequestState sendIfOpen(final JsonObjectBuilder jsonObjectBuilder) {
        return isConnectionUnavailable()
            ? addToQueue(jsonObjectBuilder)
            : send(jsonObjectBuilder);
    }
    
    /**
     * The send-or-queue choice is made once for the whole batch; the returned success does not
     * reflect the outcome of the individual messages.
     */
    private RequestState sendIfOpen(final Collection<JsonObjectBuilder> jsonObjectBuilders) {
        final Consumer<JsonObjectBuilder> action = isConnectionUnavailable()
            ? this::addToQueue
            : this::send;
        jsonObjectBuilders.forEach(action);
        return RequestState.success();
    }
    
    private RequestState send(final JsonObjectBuilder json) {
        return webSocketClient.send(json.toJson());
    }
    
    private boolean isConnectionUnavailable() {
        return connectRs == null || !connectRs.isLoaded();
    }
    
    /**
     * Order is kept: createChannels flushes the deque front to back after the channel setup
     * messages.
     */
    private RequestState addToQueue(final JsonObjectBuilder jsonObjectBuilder) {
        if (messagesToSend == null) {
            messagesToSend = new ArrayDeque<>();
        }
        final RequestState requestState = new RequestState();
        messagesToSend.add(Tuple.of(jsonObjectBuilder, requestState));
        return requestState;
    }
    
    @NonNull
    private static RequestState streamerIsClosed() {
        return RequestState.error("Streamer is closed");
    }
    
    private void sendSetupMessage(final String authToken) {
        send(messageFactory.setup());
    }
    
    @Override
    public RequestState close() {
        return close(true);
    }
    
    /**
     * If connectRs is null (never opened or already closed), only the client reference is cleared
     * and an error is returned; otherwise all per-connection fields are reset, dropping any queued
     * messages without completing their RequestStates.
     */
    private RequestState close(final boolean closeClient) {
        logger.info("Closing");
        if (null == connectRs) {
            webSocketClient = null;
            return RequestState.error("websocket is already closed");
        }
        final RequestState close = closeClient ? webSocketClient.close() : RequestState.success();
        
        authToken = null;
        authRequestSent = false;
        webSocketClient = null;
        connectRs = null;
        messagesToSend = null;
        totalSubscriptionCount = 0;
        
        return close;
    }
    
    private void handleMessage(final String message) {
        // SETUP and FEED_CONFIG are applied on the calling thread, while AUTH_STATE and FEED_DATA
        // are posted to the run loop; messages without a "type" field are ignored.
        final SourceHelper json = jsonResponseConverter.convert(message);
        final String type = json.get("type");
        if (null == type) {
            return;
        }
        switch (type) {
            case "AUTH_STATE":
                runLoop.next(() -> handleAuthState(json));
                break;
            case "FEED_CONFIG":
                handleFeedConfig(json);
                break;
            case "FEED_DATA":
                runLoop.next(() -> {
                    // A malformed data message is logged and dropped so it cannot end the run loop
                    // task or block later messages.
                    try {
                        handleFeedData(json);
                    } catch (final Exception ex) {
                        logger.error("Failed to handle feed data json: " + json, ex);
                    }
                });
                break;
            case "SETUP":
                serverVersion = json.get("version");
                // Stored only for the getters below; this class does not schedule keepalives from
                // these values.
                keepaliveTimeout = json.getLong("keepaliveTimeout");
                acceptKeepaliveTimeout = json.getLong("acceptKeepaliveTimeout");
                break;
            case "KEEPALIVE":
            case "CHANNEL_OPENED":
                //ignore
                break;
            default:
                logger.warn("Unhandled message: {}", type);
                break;
        }
    }
    
    private void handleAuthState(final SourceHelper json) {
        // Any state other than AUTHORIZED first triggers one auth message; a second refusal closes
        // the streamer.
        if ("AUTHORIZED".equals(json.get("state"))) {
            createChannels();
        } else if (authRequestSent) {
            close();
        } else {
            send(messageFactory.auth(authToken));
            authRequestSent = true;
        }
    }
    
    /**
     * Order matters: the channels and their feed setup go out first, then auth observers run, and
     * only then is connectRs marked loaded. Messages that were queued before, or that observers
     * send during the trigger, are flushed after the channel setup.
     */
    private void createChannels() {
        if (isClosed()) {
            return;
        }
        logger.info("Creating channels");
        
        send(messageFactory.channelRequest(TICKER_CHANNEL, DxLinkContract.TICKER));
        send(tickerChannelSetup());
        
        send(messageFactory.channelRequest(CANDLE_CHANNEL, DxLinkContract.HISTORY));
        send(candleChannelSetup());
        
        stateObserverRegistry.trigger(new Event(this, Auth.$));
        
        connectRs.setLoaded();
        //send pending messages
        if (messagesToSend != null) {
            for (final Tuple<JsonObjectBuilder, RequestState> tuple : messagesToSend) {
                final RequestState second = tuple.getSecond();
                // The caller's queued RequestState is completed from the real send result, so
                // callers see the outcome once it is known.
                send(tuple.getFirst()).addCompleteListener(second::syncWithAnotherRequest);
            }
            messagesToSend = null;
        }
    }
    
    private JsonObjectBuilder candleChannelSetup() {
        return messageFactory.feedSetup(CANDLE_CHANNEL, candleAggregationPeriod, schemaRegistry, DxEventType.CANDLE_CHANNEL);
    }
    
    private JsonObjectBuilder tickerChannelSetup() {
        return messageFactory.feedSetup(TICKER_CHANNEL, tickerAggregationPeriod, schemaRegistry, DxEventType.TICKER_CHANNEL);
    }
    
    /**
     * The aggregation period is recorded only for the two known channel ids. Every event name
     * under eventFields gets its field list registered, which handleFeedData needs to decode
     * values.
     */
    void handleFeedConfig(final SourceHelper json) {
        final int channel = json.getInt("channel");
        final double aggregationPeriod = json.getDouble("aggregationPeriod");
        if (channel == TICKER_CHANNEL) {
            serverTickerAggregationPeriod = aggregationPeriod;
        } else if (channel == CANDLE_CHANNEL) {
            serverCandleAggregationPeriod = aggregationPeriod;
        }
        final SourceHelper eventFields = (SourceHelper) json.getChild("eventFields");
        if (null != eventFields) {
            for (final String eventName : eventFields.getFieldNames()) {
                final SourceArrayHelper fields = eventFields.getArray(eventName);
                schemaRegistry.register(eventName, fields);
            }
        }
    }
    
    /**
     * Expects data as [eventName, values]. With no schema registered for that name yet (no
     * FEED_CONFIG seen), the event is dropped. Otherwise observers registered for the schema's
     * data type receive a DataEvent.
     */
    void handleFeedData(final SourceHelper json) {
        final SourceArrayHelper data = json.getArray("data");
        final String eventName = data.getString(0);
        final SourceArrayHelper values = data.getArray(1);
        schemaRegistry
            .get(eventName)
            .ifPresent(schema -> {
                final DataEvent event = new DataEvent(this, schema.getDataType(), schema, values);
                dataServiceRegistry.trigger(event);
            });
    }
    
    @Override
    public boolean isClosed() {
        return null == connectRs;
    }
    
    @Override
    public RequestState sendPing() {
        if (isClosed()) {
            return RequestState.error("closed");
        }
        return send(messageFactory.keepAlive());
    }
    
    @Override
    public RequestState subscribeToStockData(final Collection<String> symbols) {
        // Stock subscriptions are refused while isClosed is true, which includes the time between
        // connect and onOpen.
        if (isClosed()) {
            return streamerIsClosed();
        }
        // Each stock symbol is subscribed twice, as its IVR form and as itself, so both event-type
        // groups count toward the limit.
        checkSubscriptionLimit(symbols, DxEventType.IVR.size() + DxEventType.STOCK.size());
        sendIfOpen(messageFactory.batchFeedSubscriptionAdd(TICKER_CHANNEL, DxEventType.IVR, DXSymbolUtil.toIvrSymbols(symbols), 564));
        return sendIfOpen(messageFactory.batchFeedSubscriptionAdd(TICKER_CHANNEL, DxEventType.STOCK, symbols, 564));
    }
    
    @Override
    public RequestState unsubscribeFromStockData(final Collection<String> symbols) {
        if (isClosed()) {
            return streamerIsClosed();
        }
        decreaseSubscriptionCount(symbols, DxEventType.IVR.size() + DxEventType.STOCK.size());
        sendIfOpen(messageFactory.batchFeedSubscriptionRemove(TICKER_CHANNEL, DxEventType.IVR, DXSymbolUtil.toIvrSymbols(symbols), 564));
        return sendIfOpen(messageFactory.batchFeedSubscriptionRemove(TICKER_CHANNEL, DxEventType.STOCK, symbols, 564));
    }
    
    @Override
    public RequestState subscribeToOptionData(final Collection<String> symbols) {
        // Without an isClosed check, option, futures, crypto and candle requests made when no
        // connection exists are queued until the next authorized connection, unless close discards
        // them first.
        checkSubscriptionLimit(symbols, DxEventType.OPTION.size());
        return sendIfOpen(messageFactory.batchFeedSubscriptionAdd(TICKER_CHANNEL, DxEventType.OPTION, symbols, 432));
    }
    
    @Override
    public RequestState unsubscribeFromOptionData(final Collection<String> symbols) {
        decreaseSubscriptionCount(symbols, DxEventType.OPTION.size());
        return sendIfOpen(messageFactory.batchFeedSubscriptionRemove(TICKER_CHANNEL, DxEventType.OPTION, symbols, 432));
    }
    
    @Override
    public RequestState subscribeToFuturesData(final Collection<String> symbols) {
        checkSubscriptionLimit(symbols, DxEventType.FUTURES.size());
        return sendIfOpen(messageFactory.batchFeedSubscriptionAdd(TICKER_CHANNEL, DxEventType.FUTURES, symbols, 564));
    }
    
    @Override
    public RequestState unsubscribeFromFuturesData(final Collection<String> symbols) {
        decreaseSubscriptionCount(symbols, DxEventType.FUTURES.size());
        return sendIfOpen(messageFactory.batchFeedSubscriptionRemove(TICKER_CHANNEL, DxEventType.FUTURES, symbols, 564));
    }
    
    @Override
    public RequestState subscribeToCryptoData(final Collection<String> symbols) {
        checkSubscriptionLimit(symbols, DxEventType.CRYPTO.size());
        return sendIfOpen(messageFactory.batchFeedSubscriptionAdd(TICKER_CHANNEL, DxEventType.CRYPTO, symbols, 564));
    }
    
    @Override
    public RequestState unsubscribeFromCryptoData(final Collection<String> symbols) {
        decreaseSubscriptionCount(symbols, DxEventType.CRYPTO.size());
        return sendIfOpen(messageFactory.batchFeedSubscriptionRemove(TICKER_CHANNEL, DxEventType.CRYPTO, symbols, 564));
    }
    
    @Override
    public RequestState subscribeToCandleData(final String eventSymbol, final long startTime) {
        // A candle history subscription counts as exactly one unit: one symbol times one event
        // type.
        checkSubscriptionLimit(1, 1);
        return sendIfOpen(messageFactory.feedSubscriptionAddHistory(CANDLE_CHANNEL, DxEventType.Candle, eventSymbol, startTime));
    }
    
    @Override
    public RequestState unsubscribeFromCandleData(final String eventSymbol, final long startTime) {
        decreaseSubscriptionCount(1, 1);
        return sendIfOpen(messageFactory.feedSubscriptionRemoveHistory(CANDLE_CHANNEL, DxEventType.Candle, eventSymbol, startTime));
    }
    
    /**
     * The order and historical-candle operations of the interface throw on every call, so callers
     * must not use them with this streamer.
     */
    @Override
    public RequestState subscribeToOrders(final String symbol, final Collection<String> sources) {
        throw new UnsupportedOperationException("subscribeToOrders not implemented");
    }
    
    @Override
    public RequestState unsubscribeFromOrders(final String symbol, final Collection<String> sources) {
        throw new UnsupportedOperationException("unsubscribeFromOrders not implemented");
    }
    
    @Override
    public RequestState subscribeToHistoricalCandles(String symbol, long fromTime) {
        throw new UnsupportedOperationException("subscribeToHistoricalCandles not implemented");
    }
    
    @Override
    public RequestState unsubscribeFromHistoricalCandles(String symbol, long fromTime) {
        throw new UnsupportedOperationException("unsubscribeFromHistoricalCandles not implemented");
    }
    
    @Override
    public Observer<Event> registerAuthObserver(final Observer<Event> observer) {
        // Auth observers share the registry with socket-state observers but use the Auth key, so
        // they fire only from createChannels.
        return stateObserverRegistry.add(Auth.$, observer);
    }
    
    @Override
    public void unregisterAuthObserver(final Observer<Event> observer) {
        stateObserverRegistry.remove(Auth.$, observer);
    }
    
    @Override
    public Observer<Event> registerSocketStateObserver(final SocketStateSupport.State state, final Observer<Event> observer) {
        return stateObserverRegistry.add(state, observer);
    }
    
    @Override
    public void unregisterSocketStateObserver(final SocketStateSupport.State state, final Observer<Event> observer) {
        stateObserverRegistry.remove(state, observer);
    }
    
    @Override
    public Observer<DataEvent> registerDataServiceObserver(final DxDataType dataType, final Observer<DataEvent> observer) {
        // Only FEED_DATA events whose schema reports this data type reach the observer.
        return dataServiceRegistry.add(dataType, observer);
    }
    
    @Override
    public void unregisterDataServiceObserver(final DxDataType dataType, final Observer<DataEvent> observer) {
        dataServiceRegistry.remove(dataType, observer);
    }
    
    private void decreaseSubscriptionCount(final Collection<String> symbols, final int subscriptionMultiplier) {
        decreaseSubscriptionCount(symbols.size(), subscriptionMultiplier);
    }
    
    /**
     * Not limited to zero; the total only reflects the counts passed in by callers.
     */
    private void decreaseSubscriptionCount(final int size, final int subscriptionMultiplier) {
        totalSubscriptionCount -= size * subscriptionMultiplier;
    }
    
    private void checkSubscriptionLimit(final Collection<String> symbols, final int symbolSubscriptionMultiplier) {
        final int size = symbols.size();
        checkSubscriptionLimit(symbolSubscriptionMultiplier, size);
    }
    
    /**
     * The count is raised first and rolled back on failure, so a rejected request leaves the total
     * unchanged. The limit is exclusive: at 49,000 with 100 symbols times 10 types, the total
     * would reach 50,000, so it goes back to 49,000 and the exception is thrown. It is checked
     * before any message is sent or queued.
     */
    private void checkSubscriptionLimit(final int symbolSubscriptionMultiplier, final int size) {
        totalSubscriptionCount += size * symbolSubscriptionMultiplier;
        if (totalSubscriptionCount >= MAX_ALLOWED_SUBSCRIPTION_COUNT) {
            totalSubscriptionCount -= size * symbolSubscriptionMultiplier;
            throw new DxLinkSubscriptionLimitExceededException();
        }
    }
    
    EventSchema<?> getEventSchema(final DxEventType eventType) {
        return schemaRegistry.getSafe(eventType);
    }
    
    public DxLinkAggregationPeriod getTickerAggregationPeriod() {
        return tickerAggregationPeriod;
    }
    
    /**
     * The new period is applied at once when authorized, or queued otherwise; createChannels also
     * sends the current period, so either way the latest value reaches the server.
     */
    public void setTickerAggregationPeriod(final DxLinkAggregationPeriod tickerAggregationPeriod) {
        this.tickerAggregationPeriod = tickerAggregationPeriod;
        sendIfOpen(tickerChannelSetup());
    }
    
    public DxLinkAggregationPeriod getCandleAggregationPeriod() {
        return candleAggregationPeriod;
    }
    
    public void setCandleAggregationPeriod(final DxLinkAggregationPeriod candleAggregationPeriod) {
        this.candleAggregationPeriod = candleAggregationPeriod;
        sendIfOpen(candleChannelSetup());
    }
    
    public String getServerVersion() {
        return serverVersion;
    }
    
    public double getServerTickerAggregationPeriod() {
        return serverTickerAggregationPeriod;
    }
    
    public double getServerCandleAggregationPeriod() {
        return serverCandleAggregationPeriod;
    }
    
    public long getKeepaliveTimeout() {
        return keepaliveTimeout;
    }
    
    public long getAcceptKeepaliveTimeout() {
        return acceptKeepaliveTimeout;
    }
    
    public int getTotalSubscriptionCount() {
        return totalSubscriptionCount;
    }
}
