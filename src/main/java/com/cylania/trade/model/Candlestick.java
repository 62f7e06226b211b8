/*
 * Value holder for one chart bar, set once in the constructor and read through getters. Nothing
 * checks that low, high, open and close are consistent with each other.
 */
package com.cylania.trade.model;

import java.util.Date;

/**
 * One immutable bar of a price chart. The index is the feed's candle index and serves as its key.
 */
public class Candlestick {

    private final double close;
    private final double high;
    private final double low;
    private final double open;
    private final long volume;
    /**
     * The Date is stored and returned as given, so a caller that mutates it also changes this bar.
     */
    private final Date timestamp;
    private final long index;

    public Candlestick(double close, double high, double low, double open, long volume, Date timestamp, long index) {
        this.close = close;
        this.high = high;
        this.low = low;
        this.open = open;
        this.volume = volume;
        this.timestamp = timestamp;
        this.index = index;
    }

    public double getClose() {
        return close;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getOpen() {
        return open;
    }

    public long getVolume() {
        return volume;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Throws NullPointerException when the bar was built with a null timestamp.
     */
    public long getTimestampMillis() {
        return timestamp.getTime();
    }

    public long getIndex() {
        return index;
    }
}
