/*
 * Wraps a dxFeed Quote so streamer listeners can read bid and ask prices and sizes through
 * QuoteAdapter, with no copy of their own.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxFeedNativeStreamer;
import com.dxfeed.event.market.Quote;

/**
 * Read-only view over a Quote event; bid and ask are forwarded unconverted.
 */
class QuoteAdapterImpl extends MarketEventAdapterImpl<Quote> implements DxFeedNativeStreamer.QuoteAdapter {
    QuoteAdapterImpl(Quote event) {
        super(event);
    }

    /**
     * Each getter reads the wrapped Quote at call time, so later changes to that event show up in
     * later reads.
     */
    public double getAskPrice() {
        return event.getAskPrice();
    }

    public long getAskSize() {
        return event.getAskSize();
    }

    public double getBidPrice() {
        return event.getBidPrice();
    }

    public long getBidSize() {
        return event.getBidSize();
    }
}
