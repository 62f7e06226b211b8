/*
 * Contract for platform configuration set up from a token, answering feature-flag checks, the
 * trade permission for each TradeFlag, and the broker of record; annotated members are exposed to
 * JavaScript.
 */
package com.cylania.permission;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public interface PlatformConfigurationManager {

    void initialize(String token);

    boolean isInitialized();

    /**
     * @return true if the platform configuration flag is enabled.
     */
    @JsMethod
    boolean isEnabled(PlatformConfigurationFlag platformConfigurationFlag);

    @JsMethod
    TradePermission getTradePermission(TradeFlag tradeFlag);

    @JsProperty
    Object getBrokerOfRecord();
}
