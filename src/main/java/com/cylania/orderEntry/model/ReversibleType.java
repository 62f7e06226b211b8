/*
 * Marks whether a strategy is used in its normal or reversed form.
 */
package com.cylania.orderEntry.model;

import jsinterop.annotations.JsType;

@JsType
public enum ReversibleType {
    NORMAL, REVERSE,;
}
