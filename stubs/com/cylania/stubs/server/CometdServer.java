/*
 * Stands in for the cometd (Bayeux over websocket) quote server at /cometd: handshake,
 * /meta/connect, /service/sub add/remove and time series, and data on /service/data and
 * /service/timeSeriesData for what the test publishes.
 */
package com.cylania.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

/**
 * Every frame is a JSON array of messages. An event type's field names go with its first data
 * message on a connection (and again whenever they change); later messages carry only the name.
 */
public class CometdServer extends LoopbackWebSocketServer {

    private static final class Session {
        /** Subscriptions by type and symbol; a time series keeps its fromTime, others null. */
        final Map<String, Long> subscriptions = new HashMap<>();
        final Map<String, List<String>> sentFields = new HashMap<>();
    }

    private final AtomicInteger clientIds = new AtomicInteger();
    private final MarketEvents events = new MarketEvents();

    public CometdServer() {
        super(Collections.emptyList());
    }

    /**
     * Stores the event and sends it to every connection subscribed to its type and symbol.
     */
    public synchronized void publish(String type, String symbol, Map<String, Object> values) {
        Map<String, Object> event = events.put(type, symbol, values);
        String key = MarketEvents.key(type, symbol);
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (null != session && session.subscriptions.containsKey(key)
                    && MarketEvents.isFrom(event, session.subscriptions.get(key))) {
                sendData(conn, session, type, session.subscriptions.get(key) != null, List.of(event));
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Session());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        Session session = conn.getAttachment();
        for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject msg = element.getAsJsonObject();
            String channel = msg.get("channel").getAsString();
            JsonObject reply = new JsonObject();
            reply.add("id", msg.get("id"));
            reply.addProperty("channel", channel);
            reply.addProperty("successful", true);
            if ("/meta/handshake".equals(channel)) {
                // Unlike a Bayeux server, this handshake reply has no supportedConnectionTypes,
                // which Bayeux requires in a successful handshake response.
                reply.addProperty("clientId", "client-" + clientIds.incrementAndGet());
                reply.addProperty("version", "1.0");
            }
            // Every message is answered at once as successful, whatever its clientId. A CometD
            // server instead holds /meta/connect open until it has messages or its timeout passes,
            // and rejects an unknown clientId.
            send(conn, reply);
            if ("/service/sub".equals(channel)) {
                subscribe(conn, session, msg.getAsJsonObject("data"));
            }
        }
    }

    private void subscribe(WebSocket conn, Session session, JsonObject data) {
        for (String action : data.keySet()) {
            JsonObject byType = data.getAsJsonObject(action);
            for (String type : byType.keySet()) {
                List<Map<String, Object>> current = new ArrayList<>();
                for (JsonElement entry : byType.getAsJsonArray(type)) {
                    String symbol = entry.isJsonObject() ? entry.getAsJsonObject().get("eventSymbol").getAsString() : entry.getAsString();
                    String key = MarketEvents.key(type, symbol);
                    switch (action) {
                        case "add":
                            session.subscriptions.put(key, null);
                            current.addAll(events.find(type, symbol, null));
                            break;
                        case "addTimeSeries":
                            long fromTime = entry.getAsJsonObject().get("fromTime").getAsLong();
                            session.subscriptions.put(key, fromTime);
                            current.addAll(events.find(type, symbol, fromTime));
                            break;
                        default:
                            // "remove" and "removeTimeSeries"
                            session.subscriptions.remove(key);
                    }
                }
                sendData(conn, session, type, "addTimeSeries".equals(action), current);
            }
        }
    }

    /**
     * Rows of one type, grouped by their field names (eventSymbol first).
     */
    private static void sendData(WebSocket conn, Session session, String type, boolean timeSeries, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            List<String> fields = new ArrayList<>(row.keySet());
            fields.remove(MarketEvents.TYPE);
            JsonArray values = new JsonArray();
            fields.forEach(field -> values.add(MarketEvents.toJson(row.get(field))));
            JsonArray data = new JsonArray();
            if (fields.equals(session.sentFields.get(type))) {
                data.add(type);
            } else {
                JsonArray schema = new JsonArray();
                schema.add(type);
                JsonArray names = new JsonArray();
                fields.forEach(names::add);
                schema.add(names);
                data.add(schema);
                session.sentFields.put(type, fields);
            }
            data.add(values);
            JsonObject msg = new JsonObject();
            msg.addProperty("channel", timeSeries ? "/service/timeSeriesData" : "/service/data");
            msg.add("data", data);
            send(conn, msg);
        }
    }

    private static void send(WebSocket conn, JsonObject msg) {
        if (conn.isOpen()) {
            JsonArray frame = new JsonArray();
            frame.add(msg);
            conn.send(frame.toString());
        }
    }
}
