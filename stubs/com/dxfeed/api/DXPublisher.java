/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.api;

import java.util.Collection;

/**
 * Publishes events to the address its endpoint is connected to.
 */
public class DXPublisher {
    private final DXEndpoint endpoint;

    DXPublisher(DXEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Does nothing while the endpoint is not connected.
     */
    public void publishEvents(Collection<?> events) {
        endpoint.publish(events);
    }
}
