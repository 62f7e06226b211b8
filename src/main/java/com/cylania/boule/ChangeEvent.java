/*
 * An Event that also carries the value before and after a change, both exposed to JavaScript as
 * read-only properties through the getters.
 */
package com.cylania.boule;

import jsinterop.annotations.JsProperty;

public class ChangeEvent extends Event {
    private final Object oldValue;
    private final Object newValue;

    public ChangeEvent(Object source, Key key, Object oldValue, Object newValue) {
        super(source, key);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @JsProperty
    public Object getOldValue() {
        return oldValue;
    }

    @JsProperty
    public Object getNewValue() {
        return newValue;
    }
}
