/*
 * Contract for logging in with a remembered session, exported to JavaScript through JsInterop
 * annotations on every member except saveRememberMeDetails.
 */
package com.cylania.ui.manager;

import com.cylania.trade.model.TradingUser;
import com.cylania.util.RequestState;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public interface RememberSessionLoginManager {
 
 @JsProperty
 String getSavedSessionToken();
 
 @JsMethod
 RequestState reloadSession();
 
 @JsProperty
 boolean isPastSessionPresent();
 
 /**
  * Exported to JavaScript as loginWithRemember rather than login.
  */
 @JsMethod(name="loginWithRemember")
 RequestState login(String username, String password, boolean saveSession);
 
 void saveRememberMeDetails(TradingUser tradingUser);
 
 @JsMethod
 void clearRememberMeDetails();
}
