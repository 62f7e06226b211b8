/*
 * @JsType makes these constants visible to JavaScript. The trailing comma and semicolon are legal
 * Java and add nothing.
 */
package com.cylania.orderEntry.model;

import jsinterop.annotations.JsType;

/**
 * Which way the price must move from the last price to reach a stop trigger. INVALID when the
 * trigger is on the wrong side for the action; NOT_APPLICABLE when the order has no stop.
 */
@JsType
public enum StopTriggerDirection {
    UP,
    DOWN,
    INVALID,
    NOT_APPLICABLE,;
}
