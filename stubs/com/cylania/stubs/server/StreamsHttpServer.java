/*
 * Stands in for the live-video streams endpoint (GET /api/v1/streams) that the stream services
 * call: it answers with the stream links the test publishes.
 */
package com.cylania.stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves {"streams":{live_hls_id, live_hls, live_rtmp, live_audio}} on loopback; other paths get
 * 404.
 */
public class StreamsHttpServer {

    public static final String PATH = "/api/v1/streams";

    private final HttpServer server;
    private volatile JsonObject streams = new JsonObject();

    public StreamsHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /**
     * Sets the links the endpoint answers with from now on.
     */
    public void publish(String liveHlsId, String liveHls, String liveRtmp, String liveAudio) {
        JsonObject next = new JsonObject();
        next.addProperty("live_hls_id", liveHlsId);
        next.addProperty("live_hls", liveHls);
        next.addProperty("live_rtmp", liveRtmp);
        next.addProperty("live_audio", liveAudio);
        streams = next;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else {
            JsonObject reply = new JsonObject();
            reply.add("streams", streams);
            body = reply.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
