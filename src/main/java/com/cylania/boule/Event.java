/*
 * Base event holding the object that raised it and the key that routes it to observers, both
 * exposed as JavaScript properties.
 */
package com.cylania.boule;

import jsinterop.annotations.JsProperty;

public class Event {
    private final Object source;
    private final Key key;

    public Event(Object source, Key key) {
        this.source = source;
        this.key = key;
    }

    @JsProperty
    public Key getKey() {
        return key;
    }

    @JsProperty
    public Object getSource() {
        return source;
    }
}
