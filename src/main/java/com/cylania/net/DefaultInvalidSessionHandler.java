/*
 * The @Inject constructor lets the dependency injector create this handler. onInvalidSession is
 * empty, so an invalid session changes no state.
 */
package com.cylania.net;

import javax.inject.Inject;

/**
 * Default handler for a 401 response: it does nothing, so the failed request only reports its
 * error.
 */
public class DefaultInvalidSessionHandler implements InvalidSessionHandler {

    @Inject
    public DefaultInvalidSessionHandler() {
    }

    @Override
    public void onInvalidSession() {
    }
}
