// Stands in for the broker details the brokerage server reports: the order types it accepts, as
// handed to the constructor.
package com.cylania.stubs.service;

import com.cylania.trade.model.OrderType;
import com.cylania.trade.service.BrokerDetails;

import java.util.Set;

/**
 * Reports the name and the order type sets it was built with.
 */
public class FixedBrokerDetails implements BrokerDetails {

    private final String name;
    private final Set<OrderType> singleLegStock;
    private final Set<OrderType> singleLegOption;
    private final Set<OrderType> singleLegFuturesOption;
    private final Set<OrderType> multiLeg;

    public FixedBrokerDetails(String name,
                              Set<OrderType> singleLegStock,
                              Set<OrderType> singleLegOption,
                              Set<OrderType> singleLegFuturesOption,
                              Set<OrderType> multiLeg) {
        this.name = name;
        this.singleLegStock = singleLegStock;
        this.singleLegOption = singleLegOption;
        this.singleLegFuturesOption = singleLegFuturesOption;
        this.multiLeg = multiLeg;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<OrderType> getSingleLegStockOrderTypes() {
        return singleLegStock;
    }

    @Override
    public Set<OrderType> getSingleLegOptionOrderTypes() {
        return singleLegOption;
    }

    @Override
    public Set<OrderType> getSingleLegFuturesOptionOrderTypes() {
        return singleLegFuturesOption;
    }

    @Override
    public Set<OrderType> getMultiLegOrderTypes() {
        return multiLeg;
    }
}
