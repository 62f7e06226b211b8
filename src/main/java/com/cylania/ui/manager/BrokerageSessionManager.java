package com.cylania.ui.manager;

import com.cylania.util.RequestState;

import jsinterop.annotations.JsMethod;

/**
 * Utility class for managing a remote session. Enables connecting, reconnecting and so on.
 */
public interface BrokerageSessionManager {

    /**
     * Progress and outcome of the logout are followed through the returned RequestState.
     */
    @JsMethod
    RequestState logout();

    /**
     * Trys to validate session based on previous session information (user
     * and stored session)
     */
    @JsMethod
    RequestState validateSession();

    /**
     * Initialized the {@link com.cylania.trade.model.TradeSession} on login/validateSession
     */
    @JsMethod
    RequestState initTradeSession();

}
