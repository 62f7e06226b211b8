/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event.candle;

import com.dxfeed.event.TimeSeriesEvent;

/**
 * One candle. As in the real API, the index packs the time (seconds in the high 32 bits,
 * milliseconds in the next 10) and the sequence (low 22 bits).
 */
public class Candle implements TimeSeriesEvent<CandleSymbol> {
    private static final int MAX_SEQUENCE = (1 << 22) - 1;

    private final CandleSymbol eventSymbol;
    private long index;
    private long count;
    private double open = Double.NaN;
    private double high = Double.NaN;
    private double low = Double.NaN;
    private double close = Double.NaN;
    private long volume;
    private double vwap = Double.NaN;
    private long bidVolume;
    private long askVolume;

    public Candle(CandleSymbol eventSymbol) {
        this.eventSymbol = eventSymbol;
    }

    @Override
    public CandleSymbol getEventSymbol() {
        return eventSymbol;
    }

    @Override
    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    @Override
    public long getTime() {
        return (index >> 32) * 1000 + ((index >> 22) & 0x3ff);
    }

    public void setTime(long time) {
        index = (Math.floorDiv(time, 1000) << 32) | ((long) Math.floorMod(time, 1000) << 22) | getSequence();
    }

    public int getSequence() {
        return (int) index & MAX_SEQUENCE;
    }

    /**
     * The real Candle throws IllegalArgumentException for a sequence outside 0 to MAX_SEQUENCE.
     * Here nothing is checked: setSequence(-1) sets every bit of the index, time included.
     */
    public void setSequence(int sequence) {
        index = (index & ~MAX_SEQUENCE) | sequence;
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

    public double getVWAP() {
        return vwap;
    }

    public void setVWAP(double vwap) {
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
}
