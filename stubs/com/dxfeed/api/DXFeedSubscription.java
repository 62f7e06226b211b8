/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A subscription to some event types for a changing set of symbols. Published events of those
 * types for those symbols go to the listeners in batches, on the feed thread.
 */
public class DXFeedSubscription<E> {
    final DXFeed feed;
    private final Set<Class<?>> eventTypes;
    /**
     * Symbols as strings; guarded by DXEndpoint.LOCK.
     */
    final Set<String> symbols = new LinkedHashSet<>();
    private final List<DXFeedEventListener<? super E>> listeners = new CopyOnWriteArrayList<>();
    private boolean closed;

    DXFeedSubscription(DXFeed feed, Class<?>[] eventTypes) {
        this.feed = feed;
        this.eventTypes = new HashSet<>(Arrays.asList(eventTypes));
    }

    public void addSymbols(Collection<?> symbols) {
        synchronized (DXEndpoint.LOCK) {
            if (closed) {
                return;
            }
            final List<String> added = new ArrayList<>();
            for (Object symbol : symbols) {
                final String s = String.valueOf(symbol);
                if (this.symbols.add(s)) {
                    added.add(s);
                }
            }
            // Only time-series subscriptions override replay. So a Quote, Trade or other market
            // event published before its symbol was added is never delivered here; it waits for
            // the next publish. A real feed sends the latest value of such events when the symbol
            // is subscribed.
            replay(added);
        }
    }

    public void addSymbols(Object... symbols) {
        addSymbols(Arrays.asList(symbols));
    }

    public void removeSymbols(Collection<?> symbols) {
        synchronized (DXEndpoint.LOCK) {
            for (Object symbol : symbols) {
                this.symbols.remove(String.valueOf(symbol));
            }
        }
    }

    public void removeSymbols(Object... symbols) {
        removeSymbols(Arrays.asList(symbols));
    }

    public void addEventListener(DXFeedEventListener<? super E> listener) {
        listeners.add(listener);
    }

    /**
     * Drops all symbols and detaches from the feed; no events arrive afterwards.
     */
    public void close() {
        synchronized (DXEndpoint.LOCK) {
            closed = true;
            symbols.clear();
            feed.detach(this);
        }
    }

    /**
     * Sends the stored events the newly added symbols should see; only time series keep any.
     * Called with the lock held.
     */
    void replay(Collection<String> addedSymbols) {
    }

    boolean accepts(Object event) {
        return eventTypes.contains(event.getClass()) && symbols.contains(DXEndpoint.symbolOf(event));
    }

    /**
     * Called with the lock held.
     */
    @SuppressWarnings("unchecked")
    void process(List<Object> events) {
        final List<E> matching = new ArrayList<>();
        for (Object event : events) {
            if (accepts(event)) {
                matching.add((E) event);
            }
        }
        deliver(matching);
    }

    @SuppressWarnings("unchecked")
    void deliver(List<E> events) {
        if (events.isEmpty()) {
            return;
        }
        final List<E> batch = Collections.unmodifiableList(events);
        feed.endpoint.execute(() -> {
            for (DXFeedEventListener<? super E> listener : listeners) {
                ((DXFeedEventListener<E>) listener).eventsReceived(batch);
            }
        });
    }

    /**
     * Adds this subscription's type and symbol pairs. Called with the lock held.
     */
    void collectPairs(Set<String> pairs) {
        for (Class<?> eventType : eventTypes) {
            for (String symbol : symbols) {
                pairs.add(eventType.getName() + " " + symbol);
            }
        }
    }
}
