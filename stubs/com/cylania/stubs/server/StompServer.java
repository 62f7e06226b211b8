/*
 * Stands in for the STOMP message broker over websocket (subprotocol "stomp"): CONNECT with login
 * and passcode, SUBSCRIBE/UNSUBSCRIBE, MESSAGE to the subscribers of a destination, and newline
 * heartbeats from the client.
 */
package com.cylania.stubs.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;

/**
 * Accepts one login and passcode. Each connection keeps its subscriptions, id to destination.
 */
public class StompServer extends LoopbackWebSocketServer {

    private static final class Session {
        boolean connected;
        int heartbeats;
        final Map<String, String> subscriptions = new HashMap<>();
    }

    private final String login;
    private final String passcode;
    private final AtomicInteger messageIds = new AtomicInteger();

    public StompServer(String login, String passcode) {
        super(Collections.singletonList(new Draft_6455(Collections.emptyList(),
                Collections.singletonList(new Protocol("stomp")))));
        this.login = login;
        this.passcode = passcode;
    }

    /**
     * Sends the body to every connection subscribed to the destination.
     */
    public synchronized void publish(String destination, String body) {
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (null == session || !conn.isOpen()) {
                continue;
            }
            for (Map.Entry<String, String> sub : session.subscriptions.entrySet()) {
                if (destination.equals(sub.getValue())) {
                    conn.send("MESSAGE\ndestination:" + destination + "\nsubscription:" + sub.getKey()
                            + "\nmessage-id:" + messageIds.incrementAndGet() + "\n\n" + body + '\0');
                }
            }
        }
    }

    /**
     * Number of subscriptions to the destination over all connections.
     */
    public synchronized int subscriberCount(String destination) {
        int count = 0;
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (null != session) {
                count += Collections.frequency(session.subscriptions.values(), destination);
            }
        }
        return count;
    }

    /**
     * Heartbeats received on all open connections.
     */
    public synchronized int heartbeats() {
        int count = 0;
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            count += null == session ? 0 : session.heartbeats;
        }
        return count;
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
        if (text.trim().isEmpty()) {
            session.heartbeats++;
            return;
        }
        String[] lines = text.substring(0, text.indexOf("\n\n")).split("\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // A repeated header keeps its last value here, and header values are not unescaped,
            // whereas STOMP takes the first occurrence of a header and decodes escapes.
            headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        String command = lines[0];
        if ("CONNECT".equals(command)) {
            session.connected = login.equals(headers.get("login")) && passcode.equals(headers.get("passcode"));
            // The reply always names version 1.1 and heart-beat 0,10000, whatever the client
            // offers, whereas a STOMP broker picks the version from the client's accept-version
            // header.
            conn.send(session.connected
                    ? "CONNECTED\nversion:1.1\nheart-beat:0,10000\n\n\0"
                    : "ERROR\nmessage:bad login\n\n\0");
        } else if (!session.connected) {
            // The connection stays open after this ERROR frame and after a bad login, whereas
            // STOMP has the server close the connection just after sending an ERROR frame.
            conn.send("ERROR\nmessage:not connected\n\n\0");
        } else if ("SUBSCRIBE".equals(command)) {
            session.subscriptions.put(headers.get("id"), headers.get("destination"));
        } else if ("UNSUBSCRIBE".equals(command)) {
            session.subscriptions.remove(headers.get("id"));
        }
    }
}
