/*
 * JsType exposes the enum to JavaScript. isOpen and isClose each test only their own constant, so
 * NO_EFFECT and UNKNOWN answer false to both.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

/**
 * Whether an action opens a position, closes one, or neither.
 */
@JsType
public enum PositionEffect {
    OPEN,
    CLOSE,
    NO_EFFECT,
    UNKNOWN;

    public boolean isOpen() {
        return this == OPEN;
    }

    public boolean isClose() {
        return this == CLOSE;
    }
}
