/*
 * Holds the wrapped dxFeed event and answers getEventSymbol from it. Subclasses add their own
 * getters over the same protected event field.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxFeedNativeStreamer;
import com.dxfeed.event.market.MarketEvent;

/**
 * Base of the adapters that expose a dxFeed market event to DxFeedNativeStreamer listeners.
 */
abstract class MarketEventAdapterImpl<T extends MarketEvent> implements DxFeedNativeStreamer.MarketEventAdapter {
    /**
     * Set once in the constructor and never replaced; every read goes to this same event object.
     */
    protected final T event;

    MarketEventAdapterImpl(T event) {
        this.event = event;
    }

    @Override
    public String getEventSymbol() {
        return event.getEventSymbol();
    }
}
