/*
 * Ties one destination and subscription id to a list of listeners. Whoever receives a message for
 * this destination calls fire. fire then runs every listener in turn, on the calling thread.
 */
package com.cylania.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A subscription to one STOMP destination. Messages routed to it are passed to its listeners in
 * the order they were added.
 */
public class StompSubscription {

    private final String destination;
    private final String id;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while fire is iterating, without a
     * ConcurrentModificationException. A running fire keeps its snapshot, so a listener removed
     * mid-dispatch still gets the current message.
     */
    private final List<Consumer<StreamerMessage>> listeners = new CopyOnWriteArrayList<>();

    public StompSubscription(String destination, String id) {
        this.destination = destination;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * Returns the listener so the caller can keep it for removeListener.
     */
    public Consumer<StreamerMessage> addListener(Consumer<StreamerMessage> listener) {
        listeners.add(listener);
        return listener;
    }

    public boolean removeListener(Consumer<StreamerMessage> listener) {
        // Removes only the first equal entry, so a listener added twice stays registered once.
        return listeners.remove(listener);
    }

    public void fire(StreamerMessage message) {
        for (Consumer<StreamerMessage> listener : listeners) {
            // An exception thrown by a listener leaves fire, and later listeners do not see that
            // message.
            listener.accept(message);
        }
    }
}
