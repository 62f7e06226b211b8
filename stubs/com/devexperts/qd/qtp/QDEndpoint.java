/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.devexperts.qd.qtp;

import com.devexperts.qd.QDCollector;

/**
 * The collectors behind a DXEndpoint.
 */
public class QDEndpoint {
    private final QDCollector ticker;
    private final QDCollector stream;
    private final QDCollector history;

    public QDEndpoint(QDCollector ticker, QDCollector stream, QDCollector history) {
        this.ticker = ticker;
        this.stream = stream;
        this.history = history;
    }

    public QDCollector getTicker() {
        return ticker;
    }

    public QDCollector getStream() {
        return stream;
    }

    public QDCollector getHistory() {
        return history;
    }
}
