package com.cylania.ui.manager;

import com.cylania.util.RequestState;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public interface BrokerageLoginManager extends RememberSessionLoginManager {

    /**
     * The outcome is reported through the returned RequestState, not a return value.
     */
    @JsMethod
    RequestState login( String username, String password );

    /**
     * Trys to validate session based on previous session information (email and stored session)
     */
    @JsMethod
    RequestState validateSession();

    /**
     * Forget current session details without telling the api that the session is no longer valid. Good thing to call
     * when logging out, so that it will get refreshed on the next login.
     */
    @JsMethod
    void clearSession();

    /**
     * Exposed to JavaScript as a read-only property.
     */
    @JsProperty
    String getCurrentEmail();
}
