/*
 * Keeps at most one OkHttp WebSocket connection and adapts its listener events to a
 * WebSocketClient.Listener. connect makes a Client, which is OkHttp's listener, stores it in the
 * client field, turns the ws URL into an http URL and opens the socket. The Client keeps the live
 * WebSocket from onOpen until close or failure. Sends and closes are posted to the executor and
 * skipped if the socket has gone by the time they run. The client and connecting fields are read
 * and written both by callers and by listener callbacks, and a callback compares its Client with
 * client to tell whether it is still the current connection.
 */
package com.cylania.runtime.net;

import com.cylania.net.WebSocketClient;
import com.cylania.util.DoughLogger;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.RequestState;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import tasty.common.util.StringUtil;

public class OkHttpWebSocketClient implements WebSocketClient {

    /**
     * A new Client is made for each connect, so events from an older connection can be told apart
     * by comparing it with the client field.
     */
    private class Client extends WebSocketListener {
        private final String url;
        private final Listener listener;

        /**
         * Completes on open, or fails on close or failure if the socket never opened. closeState
         * completes on close or failure.
         */
        final RequestState connectionOpenState = new RequestState();
        final RequestState closeState = new RequestState();

        /**
         * Null before onOpen and after onClosed or onFailure; isClosed depends only on this field.
         */
        WebSocket webSocket;

        public Client(String url, Listener listener) {
            this.url = url;
            this.listener = listener;
        }

        public boolean isClosed(){
            return null == webSocket;
        }

        /**
         * Messages sent before the socket opens are dropped. SendMessage checks again because the
         * socket may close before the task runs.
         */
        public void send(String message) {
            if(!isClosed()) {
                executor.execute(new SendMessage(message));
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if(null==webSocket)
                throw new IllegalArgumentException("websocket is null");

            // The caller closed this connection before it opened, so the socket is closed at once.
            if(client != this) {
                webSocket.close(1000,null);
                return;
            }

            logger.info("Opened websocket to {}",url);
            this.webSocket = webSocket;
            listener.onOpen(OkHttpWebSocketClient.this);
            // connecting is cleared only after the listener has been told, and then the open state
            // completes.
            connecting = false;
            connectionOpenState.setLoaded();
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            listener.onMessage(OkHttpWebSocketClient.this,message);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close frame with the same code and reason so that the close
            // handshake finishes and onClosed follows.
            webSocket.close(code,reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // An older Client that has already been replaced must not clear the current one.
            if(client == this)
                client = null;

            listener.onClose(OkHttpWebSocketClient.this,code,reason);

            // If the socket closes before it opens, connect's returned state fails with the close
            // reason and code.
            if(!connectionOpenState.isCompleted())
                connectionOpenState.setErrorMessage(reason,code);

            closeState.setLoaded();

            logger.info("Closed websocket to {}",url);

            // Still true if connect or close cleared the field, so a pending connect is released.
            if(null == client)
                connecting = false;
            this.webSocket = null;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Clears the field, notifies, and fails the open state as in onClosed, but with the
            // throwable's text.
            if(client == this)
                client = null;

            listener.onError(OkHttpWebSocketClient.this,t);

            if(!connectionOpenState.isCompleted())
                connectionOpenState.setErrorMessage(t.toString());

            // A socket that fails while closing is closed too, so a pending close completes.
            closeState.setLoaded();

            if(null == client)
                connecting = false;
            this.webSocket = null;
        }

        /**
         * Queued on the executor like sends. If the socket has not opened yet, SendClose does
         * nothing, and onOpen closes the socket instead because client no longer points here.
         */
        public void close() {
            executor.execute(new SendClose());
        }

        private class SendMessage implements Runnable {
            private final String message;

            public SendMessage(String message) {
                this.message = message;
            }

            public void run() {
                if(isClosed())
                    return;
                webSocket.send(message);
            }
        }

        private class SendClose implements Runnable {
            public void run() {
                if(isClosed())
                    return;
                webSocket.close(1000,null); // Perform a normal close
            }
        }
    }

    private static final String SEC_WEBSOCKET_PROTOCOL = "Sec-WebSocket-Protocol";

    private final OkHttpClient okHttpClient;
    private final Executor executor;
    private final DoughLogger logger;

    /**
     * True from the start of connect until open, close or failure; it keeps a second connect from
     * opening another socket.
     */
    private boolean connecting = false;
    private Client client;

    public OkHttpWebSocketClient(OkHttpClient okHttpClient, Executor executor, DoughLoggerFactory doughLoggerFactory) {
        this.okHttpClient = okHttpClient;
        this.executor = executor;
        this.logger = doughLoggerFactory.getLogger(getClass());
    }

    @Override
    public boolean isClosed() {
        return isClosed(client);
    }

    /**
     * A missing client and a client whose socket is not open both count as closed, so this is true
     * while a connection is still pending.
     */
    private static boolean isClosed(Client client){
        return null==client || client.isClosed();
    }

    @Override
    public RequestState connect(String url, Listener listener,String protocol) {
        // A pending connection counts as closed, so this check passes and the connecting branch
        // below handles it. If close has cleared client while the attempt is pending, the result
        // is an error until a callback resets connecting.
        if(!isClosed())
            throw new IllegalStateException("Trying to connect again before closing previous connection");
        if(connecting){
            if(null==client)
                return RequestState.error("Closed before connect");

            return client.connectionOpenState;
        }

        connecting = true;

        // Set before newWebSocket so listener callbacks see this Client as current.
        client = new Client(url,listener);

        URL httpUrl = convertToUrl(url);

        Request.Builder req = new Request.Builder()
                .url(httpUrl)
                .get();
        if(StringUtil.isPresent(protocol))
            req.header(SEC_WEBSOCKET_PROTOCOL,protocol);
        // A non-empty protocol is sent as Sec-WebSocket-Protocol in the handshake request.
        okHttpClient.newWebSocket(req.build(),client);

        // Checks whether client has been cleared by a callback or by close during or after
        // newWebSocket, in which case the connection is reported closed.
        if(null==client)
            return RequestState.error("Closed");

        return client.connectionOpenState;
    }

    public static URL convertToUrl(String url) {
        String httpUrl = url.replaceFirst("ws","http");
        try {
            return new URL(httpUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public RequestState send(String message) {
        // Read once, so a concurrent close or callback that clears the field cannot cause a null
        // between the check and the send.
        Client client = this.client;
        if(isClosed(client)){
            return RequestState.error("Connection closed");
        }

        client.send(message);

        // Success means only that the send was queued, not that the message was delivered.
        return RequestState.success();
    }

    /**
     * Clears client at once, so isClosed is true right away and a later onOpen for this Client
     * closes its socket. The returned closeState completes when onClosed or onFailure runs. With
     * no client it succeeds at once.
     */
    @Override
    public RequestState close() {
        Client client = this.client;

        if(null == client)
            return RequestState.success();

        client.close();

        RequestState closeState = client.closeState;
        this.client = null;

        return closeState;
    }
}
