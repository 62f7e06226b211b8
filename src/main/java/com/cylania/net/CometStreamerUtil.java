/*
 * Builds the JSON text frames that CometStreamer sends: the handshake, the initial and ping
 * connect, and generic channel requests. Each frame is a JSON array holding one message object.
 * Every builder except the token-free handshake uses the injected JsonBuilderFactory.
 */
package com.cylania.net;

import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.json.JsonObjectBuilder;

public class CometStreamerUtil {

	private final JsonBuilderFactory jsonBuilderFactory;

	public CometStreamerUtil(JsonBuilderFactory jsonBuilderFactory) {
		this.jsonBuilderFactory = jsonBuilderFactory;
	}

	/**
	 * With a token, the handshake adds an ext object carrying the token under a fixed key. A null
	 * token falls back to the literal string form.
	 */
	public String handshakeRequest(int requestId, String authToken) {
		if (null == authToken) return handshakeRequest(requestId);

		JsonArrayBuilder array = jsonBuilderFactory.createArray();
		JsonObjectBuilder object = array.addNestedObject();
		object.put("channel", "/meta/handshake");
		JsonObjectBuilder ext = object.createNestedObject("ext");
		ext.put("com.devexperts.auth.AuthToken", authToken);
		object.put("id", Integer.toString(requestId));
		JsonArrayBuilder supportedConnectionTypes = object.createNestedArray("supportedConnectionTypes");
		supportedConnectionTypes.add("websocket");
		object.put("version", "1.0");

		return array.toJson();
	}

	public String handshakeRequest(int requestId) {
		// This literal quotes the request id as a string, so 3 becomes "id":"3", matching the
		// token version's Integer.toString. The connect and generic requests put the id as a
		// number instead.
		return "[{\"version\":\"1.0\",\"channel\":\"/meta/handshake\",\"supportedConnectionTypes\":[\"websocket\"],\"id\":\"" + requestId + "\"}]";
	}

	public String initialConnectRequest(int requestId, String clientId) {
		JsonArrayBuilder array = jsonBuilderFactory.createArray();
		JsonObjectBuilder object = array.addNestedObject();
		object.put("clientId", clientId).put("id", requestId).put("channel", "/meta/connect").put("connectionType", "websocket");
		JsonObjectBuilder advice = object.createNestedObject("advice");
		// An advice timeout of 0 is sent only on the first connect; the ping frame leaves advice
		// out.
		advice.put("timeout", 0);

		return array.toJson();
	}

	public String pingConnectRequest(int requestId, String clientId) {
		JsonArrayBuilder array = jsonBuilderFactory.createArray();
		JsonObjectBuilder object = array.addNestedObject();
		object.put("clientId", clientId).put("id", requestId).put("channel", "/meta/connect").put("connectionType", "websocket");

		return array.toJson();
	}

	public String genericRequest(int requestId, String clientId, String channel, JsonObjectBuilder data) {
		JsonArrayBuilder array = jsonBuilderFactory.createArray();
		JsonObjectBuilder object = array.addNestedObject();
		// The caller's data builder is nested as given under "data", and the client id is placed
		// alongside the channel.
		object.put("id", requestId).put("clientId", clientId).put("channel", channel).put("data", data);

		return array.toJson();
	}
}
