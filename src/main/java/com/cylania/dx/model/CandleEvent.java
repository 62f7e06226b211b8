/*
 * Mutable bean for one candle received from the feed. Setters store their argument as given, with
 * no range or null checks. Unset fields therefore read as null for the symbol, flags and time, and
 * as 0 for every number.
 */
package com.cylania.dx.model;

import java.util.Date;

/**
 * One candle from the feed, keyed by its event symbol (for example SPY{=5m}) and index.
 */
public class CandleEvent {

    private String eventSymbol;
    /**
     * Held as an EventFlags wrapper rather than the raw int. Read the bits with
     * getEventFlags().getFlags(), after checking for null.
     */
    private EventFlags eventFlags;
    private long index;
    /**
     * The Date is held by reference: getTime returns the very object passed to setTime, so
     * changing that object afterwards changes this candle.
     */
    private Date time;
    private long sequence;
    private long count;
    private double open;
    private double high;
    private double low;
    private double close;
    /**
     * Volumes are whole longs, while open, high, low, close and vwap are doubles. Nothing here
     * checks that low is at most high, or that bid and ask volume add up to volume.
     */
    private long volume;
    private double vwap;
    private long bidVolume;
    private long askVolume;
    /**
     * eventId is its own long and is not derived from index or sequence by this class.
     */
    private long eventId;

    public String getEventSymbol() {
        return eventSymbol;
    }

    public void setEventSymbol(String eventSymbol) {
        this.eventSymbol = eventSymbol;
    }

    public EventFlags getEventFlags() {
        return eventFlags;
    }

    public void setEventFlags(EventFlags eventFlags) {
        this.eventFlags = eventFlags;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public double getVwap() {
        return vwap;
    }

    public void setVwap(double vwap) {
        this.vwap = vwap;
    }

    public long getBidVolume() {
        return bidVolume;
    }

    public void setBidVolume(long bidVolume) {
        this.bidVolume = bidVolume;
    }

    public long getAskVolume() {
        return askVolume;
    }

    public void setAskVolume(long askVolume) {
        this.askVolume = askVolume;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
}
