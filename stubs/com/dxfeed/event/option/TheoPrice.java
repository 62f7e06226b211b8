/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event.option;

import com.dxfeed.event.market.MarketEvent;

/**
 * Theoretical price of an option.
 */
public class TheoPrice extends MarketEvent {
    /**
     * This stub keeps only the price; the real dxfeed TheoPrice also carries underlying price,
     * delta, gamma, dividend and interest.
     */
    private double price = Double.NaN;

    public TheoPrice(String eventSymbol) {
        super(eventSymbol);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
