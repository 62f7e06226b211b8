/*
 * Exposes a dxFeed TheoPrice event's theoretical price through
 * DxFeedNativeStreamer.TheoPriceAdapter by reading it from the wrapped event.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxFeedNativeStreamer;
import com.dxfeed.event.option.TheoPrice;

class TheoPriceAdapterImpl extends MarketEventAdapterImpl<TheoPrice> implements DxFeedNativeStreamer.TheoPriceAdapter {
    TheoPriceAdapterImpl(TheoPrice event) {
        super(event);
    }

    public double getPrice() {
        return event.getPrice();
    }
}
