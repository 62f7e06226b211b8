/*
 * Returns an OrderBook for a security, and a JavaScript-visible property toggles full depth of
 * market.
 */
package com.cylania.service;

import com.cylania.trade.model.Security;
import com.cylania.trade.model.orderbook.OrderBook;

import jsinterop.annotations.JsProperty;

public interface OrderBookService {
    OrderBook getOrderBook(Security security);

    /**
     * Takes the OrderBook object itself, not the Security that was used to get it.
     */
    void unsubscribeOrderBook(OrderBook orderBook);

    @JsProperty boolean isFullDepthOfMarketEnabled();
    @JsProperty void setFullDepthOfMarketEnabled(boolean fullDepthOfMarketEnabled);
}
