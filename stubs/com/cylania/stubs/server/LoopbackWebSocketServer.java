/*
 * Stands in for the hosting part of the outside websocket servers (dxLink, cometd, STOMP): each
 * stand-in server listens on 127.0.0.1 at a free port.
 */
package com.cylania.stubs.server;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.server.WebSocketServer;

/**
 * A websocket server on loopback. {@link #open()} returns once it accepts connections.
 */
public abstract class LoopbackWebSocketServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);

    protected LoopbackWebSocketServer(List<Draft> drafts) {
        super(new InetSocketAddress("127.0.0.1", 0), drafts);
        setReuseAddr(true);
    }

    /**
     * Starts the server and waits until it listens.
     */
    public void open() throws InterruptedException {
        start();
        if (!started.await(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("server did not start");
        }
    }

    /**
     * The address clients connect to, e.g. ws://127.0.0.1:port/path.
     */
    public String url(String path) {
        return "ws://127.0.0.1:" + getPort() + path;
    }

    /**
     * Drops every open connection, as a server going away would.
     */
    public void dropConnections() {
        for (WebSocket conn : getConnections()) {
            conn.close(1001, "going away");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (null != conn) {
            conn.close();
        }
    }
}
