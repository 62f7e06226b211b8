/*
 * @JsType exposes these constants to JavaScript under their Java names.
 */
package com.cylania.orderEntry.model;

import jsinterop.annotations.JsType;

/**
 * The view the order entry opens in: the profit curve, the option table or the stock ticket.
 */
@JsType
public enum OrderEntryMode {
    CURVE,
    TABLE,
    STOCK,;
}
