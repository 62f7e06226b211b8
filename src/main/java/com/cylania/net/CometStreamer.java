/*
 * Runs a channel-based message exchange over a WebSocket. connect opens the socket, sends a
 * /meta/handshake, stores the returned client id, then sends /meta/connect and flushes any
 * requests queued before that id existed. Each outgoing request takes an id from a shared counter
 * and is registered as an AsyncCometRequest in requestMap. Incoming messages with data go to the
 * listener's receiveData, while messages with an id are removed from requestMap and handed to
 * onRequestComplete. That listener callback, for example via defaultRequestCompleteHandler, is
 * what finishes the request. On socket close, the client id is cleared and every registered
 * request is failed with the close reason and code.
 */
package com.cylania.net;

import com.cylania.json.JsonBuilderFactory;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.mapping.SourceHelper;
import com.cylania.util.RequestState;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CometStreamer {

	private final WebSocketClient webSocketClient;
	private final String url;
	private final Listener cometListener;
	private final WebSocketListener webSocketListener;
	private final CometStreamerUtil cometUtil;
	private final JsonResponseConverter jsonResponseConverter;

	/**
	 * Holds pending requests keyed by request id. An entry leaves the map when a reply with its id
	 * is processed.
	 */
	private final Map<Integer, AsyncCometRequest> requestMap = new ConcurrentHashMap<>();
	/**
	 * The counter starts at 1. With no other requests in between, the handshake gets id 1 and the
	 * following meta connect gets id 2.
	 */
	private final AtomicInteger requestIdCounter = new AtomicInteger(1);
	/**
	 * Holds requests made before a client id is known. It is guarded by synchronizing on the deque
	 * itself, both here in requestData and during the flush after the handshake.
	 */
	private final Deque<QueuedMessage> queuedMessages = new ArrayDeque<>();
	/**
	 * Set from the handshake reply and reset to null on close. While it is null, requestData
	 * queues messages and ping closes the socket.
	 */
	private String clientId;

	public boolean isClosed() {
		return webSocketClient.isClosed();
	}

	public static class QueuedMessage {
		final String channel;
		final JsonObjectBuilder data;
		final int requestId;

		public QueuedMessage(String channel, JsonObjectBuilder data, int requestId) {
			this.channel = channel;
			this.data = data;
			this.requestId = requestId;
		}
	}

	public CometStreamer(String url, Listener listener, JsonBuilderFactory jsonBuilderFactory, WebSocketClient webSocketClient, JsonResponseConverter jsonResponseConverter) {
		this.url = url;
		cometListener = listener;
		this.webSocketClient = webSocketClient;
		this.jsonResponseConverter = jsonResponseConverter;
		cometUtil = new CometStreamerUtil(jsonBuilderFactory);
		webSocketListener = new WebSocketListener(listener);
	}

	public RequestState connect() {
		return connect(null);
	}

	/**
	 * Returns a RequestState that completes later, after three steps: the socket connects, the
	 * handshake succeeds, then the meta connect finishes. A null token sends the plain handshake
	 * without the auth extension.
	 */
	public RequestState connect(String authToken) {
		final RequestState cometConnect = new RequestState();

		RequestState webSocketConnectRequest = webSocketClient.connect(url, webSocketListener);
		webSocketConnectRequest.addCompleteListener(new WebSocketConnectHandler(cometConnect, authToken));

		return cometConnect;
	}

	private final class WebSocketConnectHandler implements RequestState.CompleteListener {
		private final RequestState cometConnect;
		private final String authToken;
		public WebSocketConnectHandler(RequestState cometConnect, String authToken) {
			this.cometConnect = cometConnect;
			this.authToken = authToken;
		}

		@Override
		public void onComplete(RequestState state) {
			// A socket connect that did not load is copied onto the overall state via
			// syncWithAnotherRequest. A loaded connect whose socket is already closed becomes an
			// error.
			if (state.isLoaded()) {
				if (webSocketClient.isClosed()) {
					cometConnect.setErrorMessage("WebSocket connected but is closed unexpectedly");
				} else {
					final int requestId = requestIdCounter.getAndIncrement();
					String handshake = cometUtil.handshakeRequest(requestId, authToken);

					final AsyncCometRequest asyncCometRequest = new AsyncCometRequest(requestId);
					asyncCometRequest.addCompleteListener(new HandshakeCompleteHandler(cometConnect));
					// The request is registered before sending, so a fast reply can already be
					// matched by its id in processResponse.
					requestMap.put(requestId, asyncCometRequest);

					webSocketClient.send(handshake);
				}
			} else {
				cometConnect.syncWithAnotherRequest(state);
			}
		}
	}

	private final class HandshakeCompleteHandler implements RequestState.CompleteListener {
		private final RequestState cometConnect;

		public HandshakeCompleteHandler(RequestState cometConnect) {
			this.cometConnect = cometConnect;
		}

		@Override
		public void onComplete(RequestState state) {
			if (state.isLoaded()) {
				// The reply message is only present if the listener's onRequestComplete stored it,
				// as defaultRequestCompleteHandler does.
				AsyncCometRequest request = (AsyncCometRequest)state;
				SourceHelper message = request.getMessage();
				String clientId = message.get("clientId");
				// A handshake reply without a clientId fails the connect and closes the socket.
				if (null == clientId) {
					cometConnect.setErrorMessage("Failed to acquire client id");
					webSocketClient.close();
				} else {
					CometStreamer.this.clientId = clientId;
					int requestId = requestIdCounter.getAndIncrement();
					String metaConnect = cometUtil.initialConnectRequest(requestId, clientId);

					AsyncCometRequest asyncCometRequest = new AsyncCometRequest(requestId);
					asyncCometRequest.addCompleteListener(new CometConnectHandler());
					requestMap.put(requestId, asyncCometRequest);

					webSocketClient.send(metaConnect);
					// Queued requests are sent after the meta connect, under the deque lock, so
					// requestData cannot add to the deque while it is being drained.
					synchronized (queuedMessages) {
						if (! queuedMessages.isEmpty()) {
							releaseQueuedMessages();
						}
					}
				}
			} else {
				cometConnect.syncWithAnotherRequest(state);
			}
		}

		/**
		 * Sends each queued request in insertion order with the now-known client id, then empties
		 * the queue. The caller already holds the queuedMessages lock.
		 */
		private void releaseQueuedMessages() {
			for (QueuedMessage queuedMessage : queuedMessages) {
				String queueJson = cometUtil.genericRequest(queuedMessage.requestId, clientId, queuedMessage.channel, queuedMessage.data);
				webSocketClient.send(queueJson);
			}
			queuedMessages.clear();
		}

		/**
		 * The overall connect state finishes with whatever outcome the meta connect request gets.
		 */
		private final class CometConnectHandler implements RequestState.CompleteListener {
			@Override
			public void onComplete(RequestState state) {
				cometConnect.syncWithAnotherRequest(state);
			}
		}
	}

	public RequestState close() {
		return webSocketClient.close();
	}

	/**
	 * A message with a data field is treated as a push even if it also has an id. Only messages
	 * without data are matched by id, and messages with neither field are skipped. An id with no
	 * registered request is reported through onError.
	 */
	protected void processResponse(List<SourceHelper> messages) {
		for (SourceHelper message : messages) {
			if (message.hasField("data")) {
				cometListener.receiveData(this, message.get("channel"), message);
			} else if (message.hasField("id")) {
				int id = message.getInt("id");
				AsyncCometRequest request = requestMap.remove(id);
				if (null == request) {
					cometListener.onError(this, new IllegalStateException("Failed to find a request for id: " + id));
				} else {
					cometListener.onRequestComplete(request, message);
				}
			}
		}
	}

	/**
	 * A Listener can call this from onRequestComplete. It stores the reply, then fails the request
	 * with the error text if an error field exists, and otherwise marks it loaded.
	 */
	public static void defaultRequestCompleteHandler(AsyncCometRequest request, SourceHelper message) {
		request.setMessage(message);
		if (message.hasField("error")) {
			request.setErrorMessage(message.get("error"));
		} else {
			request.setLoaded();
		}
	}

	/**
	 * Without a client id, this closes the socket and returns null, so callers must handle null.
	 * The ping is a /meta/connect without advice, and no completion listener is attached to its
	 * request.
	 */
	public AsyncCometRequest ping() {
		if (null == clientId) {
			close();
			return null;
		}

		int requestId = requestIdCounter.getAndIncrement();
		String message = cometUtil.pingConnectRequest(requestId, clientId);

		AsyncCometRequest asyncCometRequest = new AsyncCometRequest(requestId);
		requestMap.put(requestId, asyncCometRequest);

		webSocketClient.send(message);

		return asyncCometRequest;
	}

	public AsyncCometRequest requestData(String channel, JsonObjectBuilder data) {
		int requestId = requestIdCounter.getAndIncrement();

		// The request is registered even when it is only queued. Its id is therefore reserved, and
		// a close fails it like any other pending request.
		AsyncCometRequest asyncCometRequest = new AsyncCometRequest(requestId);
		requestMap.put(requestId, asyncCometRequest);

		// Messages requested before the handshake assigned a client id are sent once it is known
		synchronized (queuedMessages) {
			if (null == clientId) {
				queuedMessages.add(new QueuedMessage(channel, data, requestId));
			} else {
				String message = cometUtil.genericRequest(requestId, clientId, channel, data);
				webSocketClient.send(message);
			}
		}

		return asyncCometRequest;
	}

	public class WebSocketListener implements WebSocketClient.Listener {
		final Listener listener;

		public WebSocketListener(Listener listener) {
			this.listener = listener;
		}

		@Override
		public void onOpen(WebSocketClient client) {
			listener.onOpen(CometStreamer.this);
		}

		@Override
		public void onClose(WebSocketClient client, int code, String reason) {
			// Clearing the id makes later requestData calls queue again and makes ping close the
			// socket.
			clientId = null;
			for (AsyncCometRequest req : requestMap.values()) {
				req.setErrorMessage(reason, code);
			}
			listener.onClose(CometStreamer.this, code, reason);
		}

		@Override
		public void onError(WebSocketClient client, Throwable error) {
			listener.onError(CometStreamer.this, error);
		}

		@Override
		public void onMessage(WebSocketClient client, String message) {
			// Each socket frame is parsed as a JSON array of message objects, and every element is
			// processed in order.
			List<SourceHelper> messages = jsonResponseConverter.parseArrayOfObjects(message);
			processResponse(messages);
		}
	}

	public static interface Listener {
		void onOpen(CometStreamer streamer);
		void onClose(CometStreamer streamer, int code, String reason);
		void onError(CometStreamer streamer, Throwable error);

		void receiveData(CometStreamer streamer, String channel, SourceHelper data);
		void onRequestComplete(AsyncCometRequest requestState, SourceHelper data);
	}

	public static class AsyncCometRequest extends RequestState {

		private final int requestId;
		private SourceHelper message;

		public AsyncCometRequest(int requestId) {
			super();
			this.requestId = requestId;
		}

		public int getRequestId() {
			return requestId;
		}

		public SourceHelper getMessage() {
			return message;
		}

		public void setMessage(SourceHelper message) {
			this.message = message;
		}
	}
}
