/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.api.impl;

import com.devexperts.qd.qtp.QDEndpoint;
import com.dxfeed.api.DXEndpoint;

/**
 * The endpoint that DXEndpoint.Builder builds.
 */
public class DXEndpointImpl extends DXEndpoint {

    public DXEndpointImpl(String name, Role role) {
        super(name, role);
    }

    /**
     * Ticker counts the market-event subscriptions, history the time-series ones; this stand-in
     * has no stream subscriptions.
     */
    public QDEndpoint getQDEndpoint() {
        return new QDEndpoint(() -> getSubscriptionSize(false), () -> 0, () -> getSubscriptionSize(true));
    }
}
