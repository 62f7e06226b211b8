/*
 * Renaming a constant changes the type value sent on the wire, so the names must match what the
 * server expects.
 */
package com.cylania.dx.net;

/**
 * Message types the client sends over dxLink. The constant name is the wire value of "type".
 */
public enum DxLinkRequestMessageType {
    SETUP,
    AUTH,
    KEEPALIVE,
    CHANNEL_REQUEST,
    FEED_SETUP,
    FEED_SUBSCRIPTION
}
