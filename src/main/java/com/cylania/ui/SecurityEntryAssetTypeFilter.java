/*
 * Declares five boolean flags, each read from the JavaScript property of the same name through
 * JsInterop, for filtering by stocks, options, futures, crypto and bonds.
 */
package com.cylania.ui;

import jsinterop.annotations.JsProperty;

public interface SecurityEntryAssetTypeFilter {
    @JsProperty(name = "includesStocks")
    boolean includesStocks();

    @JsProperty(name = "includesOptions")
    boolean includesOptions();

    @JsProperty(name = "includesFutures")
    boolean includesFutures();

    @JsProperty(name = "includesCrypto")
    boolean includesCrypto();

    @JsProperty(name = "includesBonds")
    boolean includesBonds();
}
