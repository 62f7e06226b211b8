/*
 * Value holder for one STOMP frame. The subscribe and unsubscribe factories build the two client
 * frames with a LinkedHashMap, so headers stay in the order they were put: id first, then
 * destination. A headers map passed to the constructor is stored as given, not copied, and may be
 * null.
 */
package com.cylania.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A STOMP frame: command, headers in insertion order, and body.
 */
public class StompMessage {

    private final String action;
    private final Map<String, String> headers;
    private final String body;

    public StompMessage(String action, Map<String, String> headers, String body) {
        this.action = action;
        this.headers = headers;
        this.body = body;
    }

    /**
     * SUBSCRIBE frame for the destination under the given subscription id.
     */
    public static StompMessage subscribe(String id, String destination) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        headers.put("destination", destination);
        // SUBSCRIBE frames carry no body, so body is null; getBody callers must allow for that.
        return new StompMessage("SUBSCRIBE", headers, null);
    }

    public static StompMessage unsubscribe(String id) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        // Cancelling needs only the id, so it must match the id given to the earlier subscribe
        // frame.
        return new StompMessage("UNSUBSCRIBE", headers, null);
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns null when the frame has no headers or no header of that name.
     */
    public String getHeader(String name) {
        // The null check lets frames built with a null headers map still answer header lookups.
        return null == headers ? null : headers.get(name);
    }
}
