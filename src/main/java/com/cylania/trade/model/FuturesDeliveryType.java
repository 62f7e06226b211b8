/*
 * Settlement style of a futures contract, exposed to JavaScript through JsInterop's @JsType.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

@JsType
public enum FuturesDeliveryType {
    CASH_SETTLED,
    PHYSICALLY_SETTLED;

    /**
     * A true flag gives CASH_SETTLED and false gives PHYSICALLY_SETTLED.
     */
    public static FuturesDeliveryType fromCashSettled(boolean value) {
        return value ? CASH_SETTLED : PHYSICALLY_SETTLED;
    }
}
