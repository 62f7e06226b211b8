/*
 * Names the platform features that PlatformConfigurationManager.isEnabled answers for; @JsType
 * exposes the constants to JavaScript.
 */
package com.cylania.permission;

import jsinterop.annotations.JsType;

@JsType
public enum PlatformConfigurationFlag {

    ALLOW_AUTOTRADE,
    ALLOW_DIVIDEND_REINVESTING,
    ALLOW_FULLY_PAID_SECURITIES_LENDING,

    ALLOW_OPEN_API_ACCESS,
    ALLOW_SKIP_TRADE_CONFIRMATION,

    DISPLAY_COURSES,
    DISPLAY_DOCUMENTS_AND_AGREEMENTS,
    DISPLAY_FOLLOW_FEED,
    DISPLAY_TASTYLIVE,
    
    HIDE_KID_IN_TRADE_CONFIRMATION,

}
