package com.cylania.dx.net;

import com.cylania.dx.net.eventSchema.DxEventSchemaRegistry;
import com.cylania.dx.net.eventSchema.EventSchema;
import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.service.PlatformDetails;
import com.cylania.util.ListBatchUtil;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

@Reusable
public class DxLinkMessageFactory {
    
    /**
     * Prefix of the "version" field in the setup message; platform version and name are appended
     * after a slash.
     */
    static final String DX_LINK_PROTOCOL_VERSION = "0.1-js";
    
    /*
     * Maximum number of symbols to put in a single subscription request.
     */
    static final int STOCK_SYMBOL_COUNT_LIMIT = 564;
    
    /**
     * Both batch limits are 80% of their alert thresholds, e.g. 564 / 705 = 0.8 and 432 / 540 =
     * 0.8; keep that ratio if either value changes.
     */
    static final int OPTION_SYMBOL_COUNT_LIMIT = 432;
    
    /*
     * Symbol counts at which an alert is warranted.
     */
    static final int STOCK_SYMBOL_THRESHOLD = 705;
    
    static final int OPTION_SYMBOL_THRESHOLD = 540;
    
    /**
     * 128 KiB, i.e. 128 * 1024 bytes.
     */
    static final int MESSAGE_BYTE_SIZE_LIMIT = 131072;
    
    static final String ADD = "add";
    
    static final String REMOVE = "remove";
    
    private static final String TYPE = "type";
    
    private static final String SYMBOL = "symbol";
    
    private enum DataType {
        COMPACT,
        FULL
    }
    
    /**
     * Fixed at COMPACT and sent as "acceptDataFormat" in every feed configuration.
     */
    private static final DataType DATA_TYPE = DataType.COMPACT;
    
    /**
     * Keepalive timeout sent with the {@link DxLinkRequestMessageType#SETUP} message.
     */
    public static final int TIMEOUT = 90;
    
    /**
     * Interval for sending {@link DxLinkRequestMessageType#KEEPALIVE} messages.
     */
    public static final int KEEPALIVE_INTERVAL = 50;
    
    /**
     * Channel used for setup, auth and keepalive messages.
     */
    private static final int SETUP_CHANNEL = 0;
    
    private final JsonBuilderFactory jsonBuilderFactory;
    private final PlatformDetails platformDetails;
    private final DxEventSchemaRegistry schemaRegistry;
    
    @Inject
    public DxLinkMessageFactory(JsonBuilderFactory jsonBuilderFactory,
                                PlatformDetails platformDetails,
                                DxEventSchemaRegistry schemaRegistry) {
        this.jsonBuilderFactory = jsonBuilderFactory;
        this.platformDetails = platformDetails;
        this.schemaRegistry = schemaRegistry;
    }
    
    /**
     * The type is sent as the enum constant's name, so renaming a DxLinkRequestMessageType
     * constant changes the wire value.
     */
    public JsonObjectBuilder base(DxLinkRequestMessageType type, int channel) {
        return jsonBuilderFactory.createObject()
                                 .add("type", type.name())
                                 .add("channel", channel);
    }
    
    public JsonObjectBuilder setup() {
        return base(DxLinkRequestMessageType.SETUP, SETUP_CHANNEL)
                .add("keepaliveTimeout", TIMEOUT)
                .add("acceptKeepaliveTimeout", TIMEOUT)
                .add("version", DX_LINK_PROTOCOL_VERSION + "/" + platformDetails.getVersion() + "-" + platformDetails.getName());
    }
    
    /**
     * Auth shares channel 0 with setup and keepalive, not a feed channel.
     */
    public JsonObjectBuilder auth(String token) {
        return base(DxLinkRequestMessageType.AUTH, SETUP_CHANNEL)
                .add("token", token);
    }
    
    public JsonObjectBuilder keepAlive() {
        return base(DxLinkRequestMessageType.KEEPALIVE, SETUP_CHANNEL);
    }
    
    public JsonObjectBuilder channelRequest(int channel, DxLinkContract contract) {
        return base(DxLinkRequestMessageType.CHANNEL_REQUEST, channel)
                .add("service", "FEED")
                .nestedChild("parameters", child -> child.add("contract", contract.name()));
    }
    
    /**
     * Builds a bare configuration object with no type or channel, always using the injected
     * registry.
     */
    @JsMethod
    public JsonObjectBuilder createFeedConfiguration(DxLinkAggregationPeriod aggregationPeriod,
                                                     DxEventType... eventTypes) {
        return addFeedConfiguration(jsonBuilderFactory.createObject(), aggregationPeriod, schemaRegistry, eventTypes);
    }
    
    public static JsonObjectBuilder addFeedConfiguration(final JsonObjectBuilder msg, final DxLinkAggregationPeriod aggregationPeriod, final DxEventSchemaRegistry registry, final DxEventType... eventTypes) {
        msg.add("acceptAggregationPeriod", aggregationPeriod.getValue()).add("acceptDataFormat", DATA_TYPE.name());
        
        // With a null registry, "acceptEventFields" is left out entirely and only the aggregation
        // period and data format are sent.
        if (null != registry) {
            final JsonObjectBuilder acceptEventFields = msg.createNestedObject("acceptEventFields");
            for (final DxEventType eventType : eventTypes) {
                final EventSchema<?> schema = registry.getSafe(eventType);
                // Each event type gets its own array, keyed by its enum name and holding the
                // schema's expected field names in stream order.
                final JsonArrayBuilder nestedArray = acceptEventFields.createNestedArray(eventType.name());
                schema.expectedFieldNamesStream()
                        .forEach(nestedArray::add);
            }
        }
        
        return msg;
    }
    
    /**
     * Takes the registry as an argument instead of the injected one, so a caller passing null gets
     * no field lists.
     */
    public JsonObjectBuilder feedSetup(final int channel, final DxLinkAggregationPeriod aggregationPeriod, final DxEventSchemaRegistry registry, final DxEventType... eventTypes) {
        return addFeedConfiguration(base(DxLinkRequestMessageType.FEED_SETUP, channel), aggregationPeriod, registry, eventTypes);
    }
    
    /**
     * Builds subscription add messages, batching the symbols so that each message holds at most
     * {@code symbolLimit} symbols.
     *
     * @param channel The channel to use.
     * @param events The events to listen for.
     * @param symbols All symbols to listen for (of any length: will be batched if necessary).
     * @param symbolLimit The maximum number of symbols to include in a request during batch processing.
     * @return A list of subscription json builders.
     */
    public List<JsonObjectBuilder> batchFeedSubscriptionAdd(final int channel, final List<DxEventType> events, final Collection<String> symbols, final int symbolLimit) {
        return batchFeedSubscriptionEntries(channel, events, symbols, symbolLimit, ADD);
    }
    
    
    /**
     * Builds subscription remove messages, batching the symbols so that each message holds at most
     * {@code symbolLimit} symbols.
     *
     * @param channel The channel to use.
     * @param events The events to stop listening for.
     * @param symbols All symbols to stop listening for (of any length: will be batched if necessary).
     * @param symbolLimit The maximum number of symbols to include in a request during batch processing.
     * @return A list of subscription json builders.
     */
    public List<JsonObjectBuilder> batchFeedSubscriptionRemove(final int channel, final List<DxEventType> events, final Collection<String> symbols, final int symbolLimit) {
        return batchFeedSubscriptionEntries(channel, events, symbols, symbolLimit, REMOVE);
    }
    
    private List<JsonObjectBuilder> batchFeedSubscriptionEntries(final int channel, final List<DxEventType> events, final Collection<String> symbols, final int symbolLimit, final String operation) {
        // Presizes the result to the expected number of batches; each symbol sublist becomes
        // exactly one message, in order.
        final int numBatches = ListBatchUtil.calcBatchCount(symbols, symbolLimit);
        final List<JsonObjectBuilder> jsonBatches = new ArrayList<>(numBatches);
        ListBatchUtil.processInBatches(symbols, symbolLimit, subList -> jsonBatches.add(feedSubscription(channel, events, subList, operation)));
        return jsonBatches;
    }
    
    /**
     * Writes the cross product of events and symbols, so 2 events and 3 symbols give 6 entries.
     * The batch limit counts symbols only: with 2 events and a limit of 564, one message can carry
     * 1128 entries.
     */
    private static void subscriptionEntries(List<DxEventType> events, Collection<String> symbols, JsonArrayBuilder destination) {
        for (DxEventType event : events)
            for (String symbol : symbols) {
                final JsonObjectBuilder entry = destination.addNestedObject();
                entry.add(TYPE, event.name()).add(SYMBOL, symbol);
            }
    }
    
    private JsonObjectBuilder createSubscriptionMessage(DxLinkRequestMessageType type, int channel, List<DxEventType> events, Collection<String> symbols, String operation) {
        final JsonObjectBuilder msg = base(type, channel);
        subscriptionEntries(events, symbols, msg.createNestedArray(operation));
        return msg;
    }
    
    /**
     * Package-private so batching can build one message per symbol sublist.
     */
    JsonObjectBuilder feedSubscription(int channel, List<DxEventType> events, Collection<String> symbols, String operation) {
        return createSubscriptionMessage(DxLinkRequestMessageType.FEED_SUBSCRIPTION, channel, events, symbols, operation);
    }
    
    public JsonObjectBuilder feedSubscriptionAddHistory(final int channel, final DxEventType event, final String eventSymbol, final long fromTime) {
        final JsonObjectBuilder msg = base(DxLinkRequestMessageType.FEED_SUBSCRIPTION, channel);
        subscriptionHistory(ADD, event, eventSymbol, fromTime, msg);
        return msg;
    }
    
    public JsonObjectBuilder feedSubscriptionRemoveHistory(final int channel, final DxEventType event, final String eventSymbol, final long fromTime) {
        final JsonObjectBuilder msg = base(DxLinkRequestMessageType.FEED_SUBSCRIPTION, channel);
        subscriptionHistory(REMOVE, event, eventSymbol, fromTime, msg);
        return msg;
    }
    
    /**
     * Writes a single entry carrying "fromTime" under the array named by the action, which is ADD
     * or REMOVE.
     */
    public static void subscriptionHistory(final String action, final DxEventType event, final String eventSymbol, final long fromTime, final JsonObjectBuilder msg) {
        msg.createNestedArray(action)
                .addNestedObject()
                .add(TYPE, event.name())
                .add(SYMBOL, eventSymbol)
                .add("fromTime", fromTime);
    }
    
}
