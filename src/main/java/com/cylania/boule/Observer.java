/*
 * Single-method callback that receives an event; also exposed to JavaScript as a type.
 */
package com.cylania.boule;

import jsinterop.annotations.JsType;

@FunctionalInterface
@JsType
public interface Observer<E extends Event> {
    void observe(E event);
}
