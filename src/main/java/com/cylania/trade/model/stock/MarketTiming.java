package com.cylania.trade.model.stock;

import jsinterop.annotations.JsType;

/**
 * UNKNOWN is the initial timing in Earnings; only BEFORE and DURING anchor to session start.
 */
@JsType
public enum MarketTiming {

    BEFORE, // premarket
    DURING, // open
    AFTER, // after close
    UNKNOWN // Initial value

}
