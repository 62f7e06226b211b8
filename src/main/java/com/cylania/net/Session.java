/*
 * Implementations hold the session state; clear and isPresent are the only operations callers get.
 */
package com.cylania.net;

/**
 * A user session that can be cleared and tells whether its data is loaded.
 */
public interface Session {
    void clear();

    boolean isPresent();
}
