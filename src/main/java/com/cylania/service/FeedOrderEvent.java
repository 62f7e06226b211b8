/*
 * Event that carries a single FeedOrder, set once at construction and read back through its
 * getter.
 */
package com.cylania.service;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.dx.model.FeedOrder;

public class FeedOrderEvent extends Event {
    /**
     * The only key this event offers; the constructor passes it to the base Event as the type.
     */
    public enum Type implements Key { newFeedOrder }

    private final FeedOrder feedOrder;

    public FeedOrderEvent(Object source, Type type, FeedOrder feedOrder) {
        super(source, type);
        this.feedOrder = feedOrder;
    }

    public FeedOrder getFeedOrder() {
        return feedOrder;
    }
}
