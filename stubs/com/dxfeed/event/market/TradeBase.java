/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event.market;

/**
 * Last trade and day volume; Trade and TradeETH are its two kinds.
 */
public abstract class TradeBase extends MarketEvent {
    private double price = Double.NaN;
    private long size;
    private long dayVolume;

    protected TradeBase(String eventSymbol) {
        super(eventSymbol);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDayVolume() {
        return dayVolume;
    }

    public void setDayVolume(long dayVolume) {
        this.dayVolume = dayVolume;
    }
}
