/*
 * A streamer asks this factory for its client instead of constructing a WebSocketClient itself.
 */
package com.cylania.net;

/**
 * Creates the WebSocketClient each streamer talks through; every call gives a new, unconnected
 * client.
 */
public interface WebSocketClientFactory {
    WebSocketClient create();
}
