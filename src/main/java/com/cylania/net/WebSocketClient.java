/*
 * Contract for a text WebSocket connection. A caller connects with a URL and a Listener that
 * receives open, close, error and message callbacks, then sends text or closes. Each action
 * reports its outcome as a RequestState.
 */
package com.cylania.net;

import com.cylania.util.RequestState;

public interface WebSocketClient {
    /**
     * Delegates with a null STOMP version.
     */
    default public RequestState connect(String url, Listener listener) {
        return connect(url, listener, null);
    }

    public RequestState connect(String url, Listener listener, String stompVersion);

    public RequestState send(String string);

    public boolean isClosed();

    public RequestState close();

    public interface Listener {
        public void onOpen(WebSocketClient webSocket);
        public void onClose(WebSocketClient webSocket, int code, String reason);
        public void onError(WebSocketClient webSocket, Throwable t);
        public void onMessage(WebSocketClient webSocket, String text);
    }
}
