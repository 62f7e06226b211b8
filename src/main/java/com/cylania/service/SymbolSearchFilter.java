/*
 * Symbol search categories, each with a title string; JsType exposes the enum to JavaScript.
 */
package com.cylania.service;

import jsinterop.annotations.JsType;

@JsType
public enum SymbolSearchFilter {
    ALL("All"),
    EQUITIES("Stocks"),
    ETFS("ETFs"),
    FUTURES("Futures"),
    CRYPTOCURRENCIES("Crypto"),
    LIQUIDITY("Liquidity"),
    FOREX("Forex");

    /**
     * The label can differ from the constant name; for example, EQUITIES has the title Stocks.
     */
    private final String title;
    SymbolSearchFilter(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
