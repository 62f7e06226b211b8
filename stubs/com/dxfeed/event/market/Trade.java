/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event.market;

/**
 * Last trade of the regular session.
 */
public class Trade extends TradeBase {
    public Trade(String eventSymbol) {
        super(eventSymbol);
    }
}
