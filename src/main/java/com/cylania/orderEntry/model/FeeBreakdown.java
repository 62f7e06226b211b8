/*
 * Holds a named fee with a description looked up once at construction; its getters are exposed to
 * JavaScript as properties.
 */
package com.cylania.orderEntry.model;

import com.cylania.trade.model.Cost;
import com.cylania.util.FeeDescription;

import jsinterop.annotations.JsProperty;

import tasty.common.util.StringUtil;

public final class FeeBreakdown {
    private final String name;
    private final Cost fee;
    private final String description;

    public FeeBreakdown(String name, Cost fee) {
        this.name = name;
        this.fee = fee;

        // Runs after name and fee are assigned, since the lookup receives this object.
        description = FeeDescription.getDescription(this);
    }

    @JsProperty
    public String getName() {
        return name;
    }

    @JsProperty
    public Cost getFee() {
        return fee;
    }

    @JsProperty
    public String getDescription() {
        return description;
    }

    @JsProperty
    public String getDisplayText() {
        // Falls back to the name when no description is present.
        return StringUtil.isPresent(description) ? description : name;
    }
}
