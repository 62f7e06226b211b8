/*
 * Callback for an invalid session; @JsMethod exposes it to JavaScript.
 */
package com.cylania.net;

import jsinterop.annotations.JsMethod;

public interface InvalidSessionHandler {

    @JsMethod
    void onInvalidSession();
}
