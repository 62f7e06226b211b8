/*
 * Lists the price range overlay choices: none, the daily low and high, or the expected move around
 * earnings.
 */
package com.cylania.orderEntry.model;

import jsinterop.annotations.JsType;

@JsType
public enum PriceRangeOverlayMode {
    NONE,
    DAILY_LOW_HIGH,
    EXPECTED_MOVE_EARNINGS,;
}
