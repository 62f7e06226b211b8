/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event.candle;

/**
 * A candle symbol such as SPY{=5m}; toString gives it back.
 */
public final class CandleSymbol {
    private final String symbol;

    private CandleSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Unlike the real CandleSymbol, the string is kept as given, without parsing or normalizing,
     * and equality is by identity.
     */
    public static CandleSymbol valueOf(String symbol) {
        return new CandleSymbol(symbol);
    }

    @Override
    public String toString() {
        return symbol;
    }
}
