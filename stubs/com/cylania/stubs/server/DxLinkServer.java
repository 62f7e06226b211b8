/*
 * Stands in for the dxLink market-data server: JSON messages over a websocket (SETUP, AUTH_STATE,
 * CHANNEL_OPENED, FEED_CONFIG, FEED_DATA in COMPACT form), serving what the test publishes to the
 * subscriptions of each channel. Client KEEPALIVEs are accepted and need no answer.
 */
package com.cylania.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

/**
 * Accepts one auth token. Each connection opens channels; a channel keeps the event fields its
 * FEED_SETUP accepted and its subscriptions, each with the fromTime it was added with (null for
 * ticker events).
 */
public class DxLinkServer extends LoopbackWebSocketServer {

    private static final class Channel {
        final Map<String, List<String>> eventFields = new LinkedHashMap<>();
        final Map<String, Long> subscriptions = new HashMap<>();
    }

    private static final class Session {
        boolean authorized;
        final Map<Integer, Channel> channels = new HashMap<>();
    }

    private final String token;
    private final MarketEvents events = new MarketEvents();

    public DxLinkServer(String token) {
        super(Collections.emptyList());
        this.token = token;
    }

    /**
     * Stores the event and sends it to every channel subscribed to its type and symbol.
     */
    public synchronized void publish(String type, String symbol, Map<String, Object> values) {
        Map<String, Object> event = events.put(type, symbol, values);
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (null == session) {
                continue;
            }
            for (Map.Entry<Integer, Channel> channel : session.channels.entrySet()) {
                String key = MarketEvents.key(type, symbol);
                if (channel.getValue().subscriptions.containsKey(key)
                        && MarketEvents.isFrom(event, channel.getValue().subscriptions.get(key))) {
                    sendData(conn, channel.getKey(), channel.getValue(), type, List.of(event));
                }
            }
        }
    }

    /**
     * Whether any channel of any connection is subscribed to the type and symbol.
     */
    public synchronized boolean isSubscribed(String type, String symbol) {
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            for (Channel channel : null == session ? List.<Channel>of() : session.channels.values()) {
                if (channel.subscriptions.containsKey(MarketEvents.key(type, symbol))) {
                    return true;
                }
            }
        }
        return false;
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
        JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
        String type = msg.get("type").getAsString();
        int channelId = msg.get("channel").getAsInt();
        if (!session.authorized && !"SETUP".equals(type) && !"AUTH".equals(type) && !"KEEPALIVE".equals(type)) {
            JsonObject error = message("ERROR", channelId);
            error.addProperty("error", "UNAUTHORIZED");
            conn.send(error.toString());
            return;
        }
        switch (type) {
            case "SETUP": {
                JsonObject setup = message("SETUP", 0);
                // The keepalive timeout is announced but never enforced, and this server sends no
                // KEEPALIVE of its own. A dxLink server does both and closes a connection that
                // stays silent past the timeout.
                setup.addProperty("keepaliveTimeout", 60);
                setup.addProperty("acceptKeepaliveTimeout", 60);
                setup.addProperty("version", "stand-in");
                conn.send(setup.toString());
                conn.send(authState(false));
                break;
            }
            case "AUTH":
                session.authorized = token.equals(msg.get("token").getAsString());
                conn.send(authState(session.authorized));
                break;
            case "CHANNEL_REQUEST": {
                session.channels.put(channelId, new Channel());
                JsonObject opened = message("CHANNEL_OPENED", channelId);
                opened.add("service", msg.get("service"));
                opened.add("parameters", msg.get("parameters"));
                conn.send(opened.toString());
                break;
            }
            case "FEED_SETUP": {
                Channel channel = session.channels.get(channelId);
                JsonObject fields = msg.getAsJsonObject("acceptEventFields");
                for (String eventType : fields.keySet()) {
                    List<String> names = new ArrayList<>();
                    fields.getAsJsonArray(eventType).forEach(name -> names.add(name.getAsString()));
                    channel.eventFields.put(eventType, names);
                }
                JsonObject config = message("FEED_CONFIG", channelId);
                config.add("aggregationPeriod", msg.get("acceptAggregationPeriod"));
                // COMPACT is sent whatever the client asked for, while a dxLink server answers
                // with the acceptDataFormat given in FEED_SETUP, FULL or COMPACT.
                config.addProperty("dataFormat", "COMPACT");
                config.add("eventFields", fields);
                conn.send(config.toString());
                break;
            }
            case "FEED_SUBSCRIPTION":
                subscribe(conn, channelId, session.channels.get(channelId), msg);
                break;
            default:
                // Other messages are dropped, so CHANNEL_CANCEL gets no CHANNEL_CLOSED here as it
                // does from dxLink.
                break;
        }
    }

    private void subscribe(WebSocket conn, int channelId, Channel channel, JsonObject msg) {
        // The reset flag of FEED_SUBSCRIPTION, which clears a channel's subscriptions on dxLink,
        // is ignored here.
        if (msg.has("remove")) {
            for (JsonElement entry : msg.getAsJsonArray("remove")) {
                JsonObject sub = entry.getAsJsonObject();
                channel.subscriptions.remove(MarketEvents.key(sub.get("type").getAsString(), sub.get("symbol").getAsString()));
            }
        }
        if (msg.has("add")) {
            // Added subscriptions get the events already published for them, one message per type.
            Map<String, List<Map<String, Object>>> current = new LinkedHashMap<>();
            for (JsonElement entry : msg.getAsJsonArray("add")) {
                JsonObject sub = entry.getAsJsonObject();
                String type = sub.get("type").getAsString();
                String symbol = sub.get("symbol").getAsString();
                Long fromTime = sub.has("fromTime") ? sub.get("fromTime").getAsLong() : null;
                channel.subscriptions.put(MarketEvents.key(type, symbol), fromTime);
                current.computeIfAbsent(type, t -> new ArrayList<>()).addAll(events.find(type, symbol, fromTime));
            }
            current.forEach((type, list) -> sendData(conn, channelId, channel, type, list));
        }
    }

    /**
     * FEED_DATA in COMPACT form: the type, then the rows flat, each in the channel's field order.
     */
    private static void sendData(WebSocket conn, int channelId, Channel channel, String type, List<Map<String, Object>> rows) {
        List<String> fields = channel.eventFields.get(type);
        if (null == fields || rows.isEmpty() || !conn.isOpen()) {
            return;
        }
        JsonArray values = new JsonArray();
        for (Map<String, Object> row : rows) {
            for (String field : fields) {
                values.add(MarketEvents.toJson(row.get(field)));
            }
        }
        JsonArray data = new JsonArray();
        data.add(type);
        data.add(values);
        JsonObject feedData = message("FEED_DATA", channelId);
        feedData.add("data", data);
        conn.send(feedData.toString());
    }

    private static String authState(boolean authorized) {
        JsonObject state = message("AUTH_STATE", 0);
        state.addProperty("state", authorized ? "AUTHORIZED" : "UNAUTHORIZED");
        return state.toString();
    }

    private static JsonObject message(String type, int channel) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("channel", channel);
        return msg;
    }
}
