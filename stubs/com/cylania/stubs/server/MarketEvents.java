/*
 * Stands in for the market-data store behind the dxLink and cometd quote servers: the events the
 * test publishes (quotes, trades, summaries, greeks, candles), kept by type and symbol.
 */
package com.cylania.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last event of each type and symbol. Events with an "index" (candles) are kept one per
 * index, so a series builds up.
 */
final class MarketEvents {

    static final String TYPE = "eventType";
    static final String SYMBOL = "eventSymbol";

    private final Map<String, Map<String, Object>> events = new LinkedHashMap<>();

    /**
     * Stores the event and returns it with eventType and eventSymbol set.
     */
    synchronized Map<String, Object> put(String type, String symbol, Map<String, Object> values) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put(TYPE, type);
        event.put(SYMBOL, symbol);
        event.putAll(values);
        events.put(key(type, symbol) + '\0' + values.getOrDefault("index", ""), event);
        return event;
    }

    /**
     * The stored events of the type and symbol, in publishing order; with a fromTime, only those
     * whose "time" is not earlier.
     */
    synchronized List<Map<String, Object>> find(String type, String symbol, Long fromTime) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> event : events.values()) {
            if (type.equals(event.get(TYPE)) && symbol.equals(event.get(SYMBOL)) && isFrom(event, fromTime)) {
                found.add(event);
            }
        }
        return found;
    }

    static boolean isFrom(Map<String, Object> event, Long fromTime) {
        Object time = event.get("time");
        return null == fromTime || !(time instanceof Number) || ((Number) time).longValue() >= fromTime;
    }

    static String key(String type, String symbol) {
        return type + '\0' + symbol;
    }

    /**
     * A value as the feeds write it: NaN as the string "NaN", a missing value as null.
     */
    static JsonElement toJson(Object value) {
        if (null == value) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return Double.isNaN(d) ? new JsonPrimitive("NaN") : new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }
}
