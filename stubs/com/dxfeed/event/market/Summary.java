/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event.market;

/**
 * Day open, high and low, previous close and open interest.
 */
public class Summary extends MarketEvent {
    private double dayOpenPrice = Double.NaN;
    private double dayHighPrice = Double.NaN;
    private double dayLowPrice = Double.NaN;
    private double prevDayClosePrice = Double.NaN;
    private long openInterest;

    public Summary(String eventSymbol) {
        super(eventSymbol);
    }

    public double getDayOpenPrice() {
        return dayOpenPrice;
    }

    public void setDayOpenPrice(double dayOpenPrice) {
        this.dayOpenPrice = dayOpenPrice;
    }

    public double getDayHighPrice() {
        return dayHighPrice;
    }

    public void setDayHighPrice(double dayHighPrice) {
        this.dayHighPrice = dayHighPrice;
    }

    public double getDayLowPrice() {
        return dayLowPrice;
    }

    public void setDayLowPrice(double dayLowPrice) {
        this.dayLowPrice = dayLowPrice;
    }

    public double getPrevDayClosePrice() {
        return prevDayClosePrice;
    }

    public void setPrevDayClosePrice(double prevDayClosePrice) {
        this.prevDayClosePrice = prevDayClosePrice;
    }

    public long getOpenInterest() {
        return openInterest;
    }

    public void setOpenInterest(long openInterest) {
        this.openInterest = openInterest;
    }
}
