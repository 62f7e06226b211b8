/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.api;

import com.dxfeed.event.TimeSeriesEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A subscription to time-series events from fromTime on. Adding a symbol, or moving fromTime,
 * delivers the events stored at the connected address from that time; later events arrive as
 * they are published.
 */
public class DXFeedTimeSeriesSubscription<E extends TimeSeriesEvent<?>> extends DXFeedSubscription<E> {
    /**
     * As in the real API, no events are received until fromTime is set.
     */
    private long fromTime = Long.MAX_VALUE;

    DXFeedTimeSeriesSubscription(DXFeed feed, Class<?>[] eventTypes) {
        super(feed, eventTypes);
    }

    public void setFromTime(long fromTime) {
        synchronized (DXEndpoint.LOCK) {
            if (this.fromTime == fromTime) {
                return;
            }
            this.fromTime = fromTime;
            replay(symbols);
        }
    }

    @Override
    boolean accepts(Object event) {
        return super.accepts(event) && ((TimeSeriesEvent<?>) event).getTime() >= fromTime;
    }

    @Override
    @SuppressWarnings("unchecked")
    void replay(Collection<String> addedSymbols) {
        final List<E> events = new ArrayList<>();
        for (String symbol : addedSymbols) {
            for (Object event : feed.endpoint.getTimeSeries(symbol)) {
                if (accepts(event)) {
                    events.add((E) event);
                }
            }
        }
        deliver(events);
    }
}
