/*
 * Single teardown hook, also callable as a JavaScript method.
 */
package com.cylania.boule;

import jsinterop.annotations.JsMethod;

public interface TearDownable {
    @JsMethod
    void tearDown();
}
