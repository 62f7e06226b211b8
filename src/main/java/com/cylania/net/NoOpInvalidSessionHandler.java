/*
 * A single-constant enum gives one shared, stateless instance whose handler does nothing.
 */
package com.cylania.net;

/**
 * Ignores invalid sessions; used by the HttpClient that must not react to a 401.
 */
public enum NoOpInvalidSessionHandler implements InvalidSessionHandler {
    INSTANCE;

    @Override
    public void onInvalidSession() {
    }
}
