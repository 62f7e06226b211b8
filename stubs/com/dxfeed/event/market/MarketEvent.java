/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event.market;

import com.dxfeed.event.EventType;

/**
 * Base of the market events, keyed by a String symbol.
 */
public abstract class MarketEvent implements EventType<String> {
    private final String eventSymbol;

    protected MarketEvent(String eventSymbol) {
        this.eventSymbol = eventSymbol;
    }

    @Override
    public String getEventSymbol() {
        return eventSymbol;
    }
}
