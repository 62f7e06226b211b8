/*
 * Enumerates the kinds of expiration an OptionExpiration can carry.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

@JsType
public enum OptionExpirationType {

    REGULAR,
    WEEKLY,
    QUARTERLY,
    LEAP,
    END_OF_MONTH,

}
