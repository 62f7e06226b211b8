/*
 * Streams quotes over a cometd socket. connect builds a streamer for a normalised URL and pings
 * once the connection loads; the subscribe methods send add or remove messages naming each symbol
 * under the event types its asset kind needs. Incoming data arrives through the inner listener,
 * which passes it to handleDataMessage: a message either defines an event's field names, which are
 * cached by event name, or refers to a cached definition by name. Each value array is then wrapped
 * in a DataEvent and triggered on the data registry. A failed request closes the socket unless the
 * handshake was denied.
 */
package com.cylania.dx.net;

import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ObserverRegistry;
import com.cylania.dx.net.eventSchema.CandleSchema;
import com.cylania.dx.net.eventSchema.DataEvent;
import com.cylania.dx.net.eventSchema.EventSchema;
import com.cylania.dx.net.eventSchema.GreeksSchema;
import com.cylania.dx.net.eventSchema.ProfileSchema;
import com.cylania.dx.net.eventSchema.QuoteSchema;
import com.cylania.dx.net.eventSchema.SummarySchema;
import com.cylania.dx.net.eventSchema.TheoPriceSchema;
import com.cylania.dx.net.eventSchema.TradeSchema;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.net.CometStreamer;
import com.cylania.net.CometStreamerFactory;
import com.cylania.net.SocketStateSupport;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.util.GwtIncompatible;

/**
 * Subscribes symbols over a cometd socket and routes incoming data to observers keyed by
 * DxDataType. Field schemas learned from messages are cached by event name.
 */
@Reusable
public class DXFeedStreamerImpl extends SocketStateSupport implements DXFeedStreamer {
    public static final String TRADE = "Trade";
    public static final String QUOTE = "Quote";
    public static final String SUMMARY = "Summary";
    public static final String GREEKS = "Greeks";
    public static final String CANDLE = "Candle";
    public static final String PROFILE = "Profile";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_REMOVE = "remove";
    public static final String THEO_PRICE = "TheoPrice";


    public enum DataServiceId implements Key {
        QUOTE_DATA, TIME_SERIES_DATA
    }


    /**
     * Stocks get two subscriptions per symbol: these event types for the symbol itself, plus
     * IVR_SCHEMAS for its IVR symbol.
     */
    private static final String[] STOCK_SCHEMAS = new String[]{TRADE, QUOTE, SUMMARY, PROFILE};
    private static final String[] IVR_SCHEMAS = new String[]{TRADE};

    private static final String[] OPTION_SCHEMAS = new String[]{QUOTE, GREEKS, TRADE, SUMMARY, THEO_PRICE};

    /**
     * Futures and crypto share the very same array as stocks, so changing STOCK_SCHEMAS changes
     * all three.
     */
    private static final String[] FUTURES_SCHEMAS = STOCK_SCHEMAS;
    private static final String[] CRYPTO_SCHEMAS = STOCK_SCHEMAS;

    private final CometListener cometListener;
    private final CometStreamerFactory cometStreamerFactory;
    private final JsonBuilderFactory jsonBuilderFactory;
    /**
     * Filled from schema messages and read when a later message names only the event; entries are
     * replaced, never removed.
     */
    private final Map<String, EventSchema> schemaCache = new HashMap<>(10);
    private final ObserverRegistry<DataEvent> dataServiceRegistry = new ObserverRegistry<>(getClass().getName());
    /**
     * Null until connect runs, unless set by the package constructor; isClosed treats null as
     * closed.
     */
    private CometStreamer cometStreamer;


    @Inject
    public DXFeedStreamerImpl(final CometStreamerFactory cometStreamerFactory, final JsonBuilderFactory jsonBuilderFactory) {
        this.cometStreamerFactory = cometStreamerFactory;
        this.jsonBuilderFactory = jsonBuilderFactory;
        this.cometListener = this.new CometListener();
    }

    @GwtIncompatible
    DXFeedStreamerImpl(final CometStreamer cometStreamer, final JsonBuilderFactory jsonBuilderFactory) {
        this.cometStreamerFactory = null;
        this.jsonBuilderFactory = jsonBuilderFactory;
        this.cometListener = null;
        this.cometStreamer = cometStreamer;
    }


    @Override
    public boolean isClosed() {
        return cometStreamer == null || cometStreamer.isClosed();
    }


    @Override
    public RequestState sendPing() {
        // Needs a streamer from connect or the package constructor; with none the call throws
        // NullPointerException.
        return cometStreamer.ping();
    }


    public static String checkUrl(final String streamUrl) {
        String url = streamUrl
                .replace("http", "ws");

        if (url.endsWith("/")) {
            // Only one trailing slash is removed, so "h//" still leaves "h/" before the path is
            // added.
            url = url.substring(0, url.length() - 1);
        }

        String path = url.endsWith("/cometd") ? "" : "/cometd";
        return url + path;
    }


    @Override
    public RequestState connect(final String streamUrl, final String userInfo) {
        String url = checkUrl(streamUrl);
        // Each call replaces the held streamer reference with a new one wired to the shared
        // listener.
        this.cometStreamer = cometStreamerFactory.create(url, cometListener);

        final RequestState connect = cometStreamer.connect(userInfo);
        // The ping is sent only when the connect request loads; a failed connect sends nothing.
        connect.addCompleteListener(rs -> {
            if (rs.isLoaded()) {
                sendPing();
            }
        });
        return connect;
    }


    @Override
    public RequestState close() {
        if (cometStreamer == null) {
            // Calling close before connect reports an error state instead of throwing.
            return RequestState.error("CometStreamer is null");
        }
        return cometStreamer.close();
    }


    @Override
    public Observer<DataEvent> registerDataServiceObserver(final DxDataType key, final Observer<DataEvent> observer) {
        return dataServiceRegistry.add(key, observer);
    }


    @Override
    public void unregisterDataServiceObserver(final DxDataType key, final Observer<DataEvent> observer) {
        dataServiceRegistry.remove(key, observer);
    }


    /**
     * Builds one object keyed by action whose members are one array per event type, each holding
     * every symbol. Example: symbols A and B, action "add", types Trade and Quote give
     * {"add":{"Trade":["A","B"],"Quote":["A","B"]}}. Empty symbols still send arrays with no
     * entries.
     */
    protected RequestState sendSubscriptionMessage(final Collection<String> symbols, final String action, final String... eventTypes) {
        if (isClosed()) {
            return RequestState.error("Websocket is closed");
        }

        final JsonObjectBuilder data = jsonBuilderFactory.createObject();
        final JsonObjectBuilder jsonActionObject = data.createNestedObject(action);
        final List<JsonArrayBuilder> jsonSchemas = new ArrayList<>(eventTypes.length);

        // cache the schemas up front, we may need them more than once
        for (final String schema : eventTypes) {
            final JsonArrayBuilder nestedArray = jsonActionObject.createNestedArray(schema);
            jsonSchemas.add(nestedArray);
        }

        // populate the data
        for (final String symbol : symbols) {
            for (final JsonArrayBuilder nestedArray : jsonSchemas) {
                nestedArray.add(symbol);
            }
        }

        // All subscription messages, candles included, go to the same service channel.
        return cometStreamer.requestData("/service/sub", data);
    }


    @Override
    public RequestState subscribeToStockData(final Collection<String> stocksToAdd) {
        // The IVR message goes first and its request state is dropped, so the caller only sees the
        // outcome of the stock message.
        sendSubscriptionMessage(DXSymbolUtil.toIvrSymbols(stocksToAdd), ACTION_ADD, IVR_SCHEMAS);

        return sendSubscriptionMessage(stocksToAdd, ACTION_ADD, STOCK_SCHEMAS);
    }


    @Override
    public RequestState unsubscribeFromStockData(final Collection<String> stocksToRemove) {
        // Removal mirrors subscribeToStockData: IVR symbols first, result discarded, stock result
        // returned.
        sendSubscriptionMessage(DXSymbolUtil.toIvrSymbols(stocksToRemove), ACTION_REMOVE, IVR_SCHEMAS);

        return sendSubscriptionMessage(stocksToRemove, ACTION_REMOVE, STOCK_SCHEMAS);
    }


    @Override
    public RequestState subscribeToOptionData(final Collection<String> optionsToAdd) {
        return sendSubscriptionMessage(optionsToAdd, ACTION_ADD, OPTION_SCHEMAS);
    }


    @Override
    public RequestState unsubscribeFromOptionData(final Collection<String> optionsToRemove) {
        return sendSubscriptionMessage(optionsToRemove, ACTION_REMOVE, OPTION_SCHEMAS);
    }


    @Override
    public RequestState subscribeToFuturesData(final Collection<String> futuresToAdd) {
        return sendSubscriptionMessage(futuresToAdd, ACTION_ADD, FUTURES_SCHEMAS);
    }


    @Override
    public RequestState unsubscribeFromFuturesData(final Collection<String> futuresToRemove) {
        return sendSubscriptionMessage(futuresToRemove, ACTION_REMOVE, FUTURES_SCHEMAS);
    }


    @Override
    public RequestState subscribeToCryptoData(final Collection<String> cryptoToAdd) {
        return sendSubscriptionMessage(cryptoToAdd, ACTION_ADD, CRYPTO_SCHEMAS);
    }


    @Override
    public RequestState unsubscribeFromCryptoData(final Collection<String> cryptoToRemove) {
        return sendSubscriptionMessage(cryptoToRemove, ACTION_REMOVE, CRYPTO_SCHEMAS);
    }


    @Deprecated
    @Override
    public RequestState subscribeToCandleData(final String streamSymbol, final Date startTime) {
        return subscribeToCandleData(streamSymbol, startTime.getTime());
    }


    @Override
    public RequestState subscribeToCandleData(final String streamSymbol, final long startTime) {
        if (isClosed()) {
            return RequestState.error("Websocket is closed");
        }

        final JsonObjectBuilder data = jsonBuilderFactory.createObject();
        // The candle request carries an object per series, so for symbol S from time T it sends
        // {"addTimeSeries":{"Candle":[{"eventSymbol":"S","fromTime":T}]}}.
        final JsonObjectBuilder jsonActionObject = data.createNestedObject("addTimeSeries");
        final JsonArrayBuilder candleSchema = jsonActionObject.createNestedArray(CANDLE);

        final JsonObjectBuilder seriesData = candleSchema.addNestedObject();
        seriesData.put("eventSymbol", streamSymbol);
        seriesData.put("fromTime", startTime);

        return cometStreamer.requestData("/service/sub", data);
    }


    @Override
    public RequestState unsubscribeFromCandleData(final String streamSymbol) {
        if (isClosed()) {
            return RequestState.error("Websocket is closed");
        }

        final JsonObjectBuilder data = jsonBuilderFactory.createObject();
        // Unlike adding, removal lists the bare symbol: {"removeTimeSeries":{"Candle":["S"]}}.
        final JsonObjectBuilder jsonActionObject = data.createNestedObject("removeTimeSeries");
        final JsonArrayBuilder candleSchema = jsonActionObject.createNestedArray(CANDLE);

        candleSchema.add(streamSymbol);

        return cometStreamer.requestData("/service/sub", data);
    }


    /**
     * Time series are removed by symbol alone, so the start time is not sent.
     */
    @Override
    public RequestState unsubscribeFromCandleData(final String streamSymbol, final long startTime) {
        return unsubscribeFromCandleData(streamSymbol);
    }


    protected void handleDataMessage(final SourceHelper message) {
        // data[1] always holds the values; data[0] is either an event name string, which needs a
        // schema cached by an earlier message, or an array [name, [fieldNames]] that defines the
        // schema first. A bare name with no cached schema throws IllegalStateException.
        final SourceArrayHelper data = message.getArray("data");
        final Object firstEntry = data.getObject(0);

        if (firstEntry instanceof String) {
            final String eventName = (String) firstEntry;
            final EventSchema eventSchema = schemaCache.get(eventName);
            if (null == eventSchema) {
                throw new IllegalStateException("Unknown event schema: " + eventName);
            }

            final SourceArrayHelper quoteData = data.getArray(1);

            processEventValues(eventSchema, quoteData);
        } else {
            final SourceArrayHelper schemaArray = data.getArray(0);
            final SourceArrayHelper quoteData = data.getArray(1);

            // Defining a schema and using it happen in the same message, so the new schema is
            // cached before its values are dispatched.
            final EventSchema eventSchema = processEventSchema(schemaArray.getString(0), schemaArray.getArray(1));
            processEventValues(eventSchema, quoteData);
        }
    }


    protected void processEventValues(final EventSchema eventSchema, final SourceArrayHelper values) {
        // The data type comes from the schema, and the registry passes the event on to the
        // observers held for DxDataType keys.
        final DataEvent event = new DataEvent(this, eventSchema.getDataType(), eventSchema, values);
        dataServiceRegistry.trigger(event);
    }


    protected EventSchema processEventSchema(final String eventName, final SourceArrayHelper array) {
        // Field names are copied in the order received, which fixes how later value arrays for
        // this event are read.
        final List<String> fieldNames = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            fieldNames.add(array.getString(i));
        }

        final EventSchema eventSchema = createEventSchema(eventName, fieldNames);
        // A later definition for the same event name overwrites this one, and later name-only
        // messages use the newer field order.
        schemaCache.put(eventName, eventSchema);
        return eventSchema;
    }


    protected EventSchema createEventSchema(final String eventName, final List<String> fieldNames) {
        // Recognises exactly the seven event names declared above; any other name throws, which
        // ends handling of that message.
        if (TRADE.equals(eventName)) {
            return new TradeSchema(fieldNames);
        }
        if (SUMMARY.equals(eventName)) {
            return new SummarySchema(fieldNames);
        }
        if (QUOTE.equals(eventName)) {
            return new QuoteSchema(fieldNames);
        }
        if (GREEKS.equals(eventName)) {
            return new GreeksSchema(fieldNames);
        }
        if (CANDLE.equals(eventName)) {
            return new CandleSchema(fieldNames);
        }
        if (PROFILE.equals(eventName)) {
            return new ProfileSchema(fieldNames);
        }

        if (THEO_PRICE.equals(eventName)) {
            return new TheoPriceSchema(fieldNames);
        }

        throw new IllegalStateException("Unknown eventName: " + eventName);
    }


    /**
     * Relays socket lifecycle callbacks to the SocketStateSupport triggers with the outer streamer
     * as source, and passes only the data and time-series channels to handleDataMessage; every
     * other channel is ignored.
     */
    protected class CometListener implements CometStreamer.Listener {

        @Override
        public void onOpen(final CometStreamer quoteStreamer) {
            triggerSocketOpen(DXFeedStreamerImpl.this);
        }


        @Override
        public void onClose(final CometStreamer quoteStreamer, final int code, final String reason) {
            triggerSocketClosed(DXFeedStreamerImpl.this, code, reason);
        }


        @Override
        public void onError(final CometStreamer quoteStreamer, final Throwable throwable) {
            triggerSocketError(DXFeedStreamerImpl.this, throwable);
        }


        @Override
        public void receiveData(final CometStreamer streamer, final String channel, final SourceHelper message) {
            if ("/service/data".equals(channel) || "/service/timeSeriesData".equals(channel)) {
                handleDataMessage(message);
            }
        }

        @Override
        public void onRequestComplete(final CometStreamer.AsyncCometRequest request, final SourceHelper message) {
            handleRequestComplete(request, message);
        }


    }

    protected void handleRequestComplete(final CometStreamer.AsyncCometRequest request, final SourceHelper message) {
        // The default handling always runs first; the error check only adds the decision whether
        // to close.
        CometStreamer.defaultRequestCompleteHandler(request, message);
        if (request.isError()) {
            handleRequestCompleteError(request);
        }
    }


    protected void handleRequestCompleteError(final CometStreamer.AsyncCometRequest request) {
        // A null error message counts as any other error and closes the connection.
        if (null == request.getErrorMessage() || !request.getErrorMessage().contains("403::Handshake denied")) {
            // a denied handshake leaves the connection open; any other error closes it
            close();
        }
    }


    protected Map<String, EventSchema> getSchemaCache() {
        // Returns the live map rather than a copy, so changes through it affect which schemas
        // name-only messages find.
        return schemaCache;
    }

}
