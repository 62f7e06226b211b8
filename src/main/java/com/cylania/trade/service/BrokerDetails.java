/*
 * Describes a broker by name and by the order types it accepts for each instrument and leg count;
 * ext-stock and single-leg crypto have defaults that implementors may override.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.OrderType;

import java.util.Collections;
import java.util.Set;

public interface BrokerDetails {
    /**
     * An immutable single-element set, so every broker that keeps the default ext-stock types
     * shares it and gets LIMIT only.
     */
    public static final Set<OrderType> DEFAULT_EXT_STOCK = Collections.singleton(OrderType.LIMIT);

    String getName();
    Set<OrderType> getSingleLegStockOrderTypes();
    Set<OrderType> getSingleLegOptionOrderTypes();
    Set<OrderType> getSingleLegFuturesOptionOrderTypes();

    default Set<OrderType> getExtStockOrderTypes() {
        return DEFAULT_EXT_STOCK;
    }

    Set<OrderType> getMultiLegOrderTypes();

    default Set<OrderType> getSingleLegCryptoOrderTypes() {
        return OrderType.SINGLE_LEG_CRYPTO;
    }
}
