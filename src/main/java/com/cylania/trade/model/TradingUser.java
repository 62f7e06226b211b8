/*
 * Read-only accessors for a signed-in user's identity and session.
 */
package com.cylania.trade.model;

public interface TradingUser {
    String getName();

    String getSessionId();

    String getUsername();

    String getEmail();
}
