/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.api;

import com.dxfeed.api.impl.DXEndpointImpl;
import com.dxfeed.event.EventType;
import com.dxfeed.event.TimeSeriesEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * An endpoint that connects a feed or a publisher to an address. In this stand-in the address
 * names an in-process hub instead of a server: events published by a PUBLISHER endpoint reach the
 * subscriptions of every FEED endpoint connected to the same address, and the hub keeps published
 * time-series events (candles) so that a later subscription receives them from its fromTime.
 * Events and state changes are delivered on the endpoint's own feed thread.
 */
public abstract class DXEndpoint {

    public enum State {
        NOT_CONNECTED, CONNECTING, CONNECTED, CLOSED
    }

    /**
     * The real Role enum has more constants, such as STREAM_FEED, ON_DEMAND_FEED, STREAM_PUBLISHER
     * and LOCAL_HUB. Only these two exist here.
     */
    public enum Role {
        FEED, PUBLISHER
    }

    /**
     * Guards every hub, endpoint connection and subscription of the stand-in.
     */
    static final Object LOCK = new Object();

    private static final Map<String, Hub> HUBS = new HashMap<>();

    /**
     * The endpoints connected to one address, and the time-series events published there by
     * symbol and index.
     */
    private static final class Hub {
        final List<DXEndpoint> endpoints = new ArrayList<>();
        final Map<String, TreeMap<Long, Object>> timeSeries = new HashMap<>();
    }

    private final Role role;
    private final ExecutorService executor;
    private final List<PropertyChangeListener> stateListeners = new CopyOnWriteArrayList<>();
    private final DXFeed feed = new DXFeed(this);
    private final DXPublisher publisher = new DXPublisher(this);
    private volatile State state = State.NOT_CONNECTED;
    private Hub hub;

    protected DXEndpoint(String name, Role role) {
        this.role = role;
        this.executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, name + "-feed");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Leaves the current address, if any, and joins the hub of the given one. Time-series
     * subscriptions then receive the history kept there.
     */
    public DXEndpoint connect(String address) {
        synchronized (LOCK) {
            if (state == State.CLOSED) {
                return this;
            }
            leaveHub();
            // The real endpoint connects asynchronously: it reports CONNECTING and reaches
            // CONNECTED only once the link is up. Here both changes happen inside this call, so
            // listeners get the two events back to back on the feed thread.
            setState(State.CONNECTING);
            hub = HUBS.computeIfAbsent(address, a -> new Hub());
            hub.endpoints.add(this);
            setState(State.CONNECTED);
            feed.replayTimeSeries();
        }
        return this;
    }

    public void disconnect() {
        synchronized (LOCK) {
            if (state == State.CLOSED) {
                return;
            }
            leaveHub();
            setState(State.NOT_CONNECTED);
        }
    }

    /**
     * Final: the feed thread finishes the notifications already queued and then stops.
     */
    public void close() {
        synchronized (LOCK) {
            if (state == State.CLOSED) {
                return;
            }
            leaveHub();
            setState(State.CLOSED);
        }
        executor.shutdown();
    }

    public State getState() {
        return state;
    }

    /**
     * The listeners get a PropertyChangeEvent named "state" whose old and new values are States.
     */
    public void addStateChangeListener(PropertyChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateChangeListener(PropertyChangeListener listener) {
        stateListeners.remove(listener);
    }

    public DXFeed getFeed() {
        return feed;
    }

    public DXPublisher getPublisher() {
        return publisher;
    }

    /**
     * Counts the distinct event type and symbol pairs of this endpoint's open subscriptions, of
     * either the time-series kind or the other.
     */
    protected int getSubscriptionSize(boolean timeSeries) {
        synchronized (LOCK) {
            return feed.subscriptionSize(timeSeries);
        }
    }

    private void leaveHub() {
        if (null != hub) {
            hub.endpoints.remove(this);
            hub = null;
        }
    }

    /**
     * As with PropertyChangeSupport, setting the same state again notifies nobody.
     */
    private void setState(State newState) {
        final State oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        final PropertyChangeEvent event = new PropertyChangeEvent(this, "state", oldState, newState);
        for (PropertyChangeListener listener : stateListeners) {
            execute(() -> listener.propertyChange(event));
        }
    }

    /**
     * Runs the task on the feed thread; after close the task is dropped.
     */
    void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // closed endpoint
        }
    }

    /**
     * Called with LOCK held.
     */
    List<Object> getTimeSeries(String symbol) {
        if (null == hub) {
            return Collections.emptyList();
        }
        final TreeMap<Long, Object> events = hub.timeSeries.get(symbol);
        return null == events ? Collections.emptyList() : new ArrayList<>(events.values());
    }

    /**
     * Sends the events to the FEED endpoints connected to this endpoint's address. A time-series
     * event is also kept there, replacing an earlier one with the same symbol and index.
     */
    void publish(Collection<?> events) {
        synchronized (LOCK) {
            if (null == hub) {
                return;
            }
            final List<Object> batch = new ArrayList<>(events);
            for (Object event : batch) {
                if (event instanceof TimeSeriesEvent) {
                    final TimeSeriesEvent<?> timeSeriesEvent = (TimeSeriesEvent<?>) event;
                    hub.timeSeries.computeIfAbsent(symbolOf(event), s -> new TreeMap<>())
                            .put(timeSeriesEvent.getIndex(), event);
                }
            }
            for (DXEndpoint endpoint : hub.endpoints) {
                if (endpoint.role == Role.FEED) {
                    endpoint.feed.process(batch);
                }
            }
        }
    }

    static String symbolOf(Object event) {
        return String.valueOf(((EventType<?>) event).getEventSymbol());
    }

    public static class Builder {
        private String name = "dxendpoint";
        private Role role = Role.FEED;

        protected Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withRole(Role role) {
            this.role = role;
            return this;
        }

        /**
         * Accepted and ignored: the stand-in delivers every event without aggregation.
         */
        public Builder withProperty(String key, String value) {
            return this;
        }

        public DXEndpoint build() {
            return new DXEndpointImpl(name, role);
        }
    }
}
