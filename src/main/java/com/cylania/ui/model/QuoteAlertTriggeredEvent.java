/*
 * Wraps a triggered quote alert in an event keyed by Property.triggered, exposing the alert to
 * JavaScript through a JsProperty getter.
 */
package com.cylania.ui.model;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.model.QuoteAlert;

import jsinterop.annotations.JsProperty;

public class QuoteAlertTriggeredEvent extends Event {

    public enum Property implements Key {
        triggered
    }

    private final QuoteAlert quoteAlert;

    public QuoteAlertTriggeredEvent(Object source, QuoteAlert quoteAlert) {
        // Every instance uses the same key, triggered.
        super(source, Property.triggered);
        this.quoteAlert = quoteAlert;
    }

    public @JsProperty QuoteAlert getQuoteAlert() {
        return quoteAlert;
    }

}
