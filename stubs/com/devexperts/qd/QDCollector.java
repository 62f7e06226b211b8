/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.devexperts.qd;

/**
 * A collector of subscriptions of one contract (ticker, stream or history).
 */
@FunctionalInterface
public interface QDCollector {
    int getSubscriptionSize();
}
