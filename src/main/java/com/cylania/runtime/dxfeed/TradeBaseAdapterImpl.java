/*
 * Exposes the last trade's price, size and day volume through
 * DxFeedNativeStreamer.TradeBaseAdapter. It takes TradeBase rather than one concrete trade type,
 * so any event class that extends it can be wrapped.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxFeedNativeStreamer;
import com.dxfeed.event.market.TradeBase;

class TradeBaseAdapterImpl extends MarketEventAdapterImpl<TradeBase> implements DxFeedNativeStreamer.TradeBaseAdapter {
    TradeBaseAdapterImpl(TradeBase event) {
        super(event);
    }

    public long getDayVolume() {
        return event.getDayVolume();
    }

    public double getPrice() {
        return event.getPrice();
    }

    public long getSize() {
        return event.getSize();
    }
}
