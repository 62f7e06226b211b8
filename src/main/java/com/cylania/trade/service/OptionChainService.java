/*
 * Returns the option chain for an underlying security; the method is exposed to JavaScript through
 * the JsMethod annotation.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.Security;

import jsinterop.annotations.JsMethod;

public interface OptionChainService
{
    @JsMethod
    OptionChain getForUnderlyingSecurity(Security underlying);
}
