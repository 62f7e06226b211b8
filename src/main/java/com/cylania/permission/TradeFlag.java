/*
 * Asset categories whose access level is looked up through
 * PlatformConfigurationManager.getTradePermission, exposed to JavaScript through @JsType.
 */
package com.cylania.permission;

import jsinterop.annotations.JsType;

@JsType
public enum TradeFlag {

    TRADE_CRYPTOCURRENCY_EQUITIES,
    TRADE_CRYPTOCURRENCY_EQUITIES_OPTION,
    TRADE_CRYPTOCURRENCY_FUTURES,
    TRADE_CRYPTOCURRENCY_UNDERLYING,

    TRADE_ETF,
    TRADE_ETF_OPTION,

    TRADE_FIXED_INCOME,

    TRADE_FX,

}
