/*
 * Pairs an order entry with a text description for the UI, exposing only the entry getter to
 * JavaScript.
 */
package com.cylania.ui.model;

import com.cylania.trade.model.OrderEntry;

import jsinterop.annotations.JsProperty;

public class OrderEntryResult
{
    private final OrderEntry orderEntry;
    private final String description;

    public OrderEntryResult(OrderEntry orderEntry) {
        // This constructor stores an empty string rather than null as the description.
        this(orderEntry, "");
    }

    public OrderEntryResult(OrderEntry orderEntry,
                            String description) {
        this.orderEntry = orderEntry;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Under JsInterop, this getter is readable from JavaScript as a property, while getDescription
     * stays Java-only.
     */
    @JsProperty
    public OrderEntry getOrderEntry() {
        return orderEntry;
    }
}
