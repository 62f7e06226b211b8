/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.api;

import com.dxfeed.event.TimeSeriesEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates the subscriptions of one endpoint and hands them the events that reach it.
 */
public class DXFeed {
    final DXEndpoint endpoint;
    /**
     * Guarded by DXEndpoint.LOCK.
     */
    private final List<DXFeedSubscription<?>> subscriptions = new ArrayList<>();

    DXFeed(DXEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @SafeVarargs
    public final <E> DXFeedSubscription<E> createSubscription(Class<? extends E>... eventTypes) {
        return attach(new DXFeedSubscription<>(this, eventTypes));
    }

    @SafeVarargs
    public final <E extends TimeSeriesEvent<?>> DXFeedTimeSeriesSubscription<E> createTimeSeriesSubscription(Class<? extends E>... eventTypes) {
        return attach(new DXFeedTimeSeriesSubscription<>(this, eventTypes));
    }

    private <S extends DXFeedSubscription<?>> S attach(S subscription) {
        synchronized (DXEndpoint.LOCK) {
            subscriptions.add(subscription);
        }
        return subscription;
    }

    /**
     * Called with the lock held.
     */
    void detach(DXFeedSubscription<?> subscription) {
        subscriptions.remove(subscription);
    }

    /**
     * Called with the lock held.
     */
    void process(List<Object> events) {
        for (DXFeedSubscription<?> subscription : subscriptions) {
            subscription.process(events);
        }
    }

    /**
     * Called with the lock held, once the endpoint has joined a hub.
     */
    void replayTimeSeries() {
        for (DXFeedSubscription<?> subscription : subscriptions) {
            subscription.replay(subscription.symbols);
        }
    }

    /**
     * Called with the lock held.
     */
    int subscriptionSize(boolean timeSeries) {
        final Set<String> pairs = new HashSet<>();
        for (DXFeedSubscription<?> subscription : subscriptions) {
            if (subscription instanceof DXFeedTimeSeriesSubscription == timeSeries) {
                subscription.collectPairs(pairs);
            }
        }
        return pairs.size();
    }
}
