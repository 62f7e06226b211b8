/*
 * Exposes the daily summary fields of a dxFeed Summary event through
 * DxFeedNativeStreamer.SummaryAdapter. Each price getter returns the event's double unchanged.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxFeedNativeStreamer;
import com.dxfeed.event.market.Summary;

class SummaryAdapterImpl extends MarketEventAdapterImpl<Summary> implements DxFeedNativeStreamer.SummaryAdapter {
    SummaryAdapterImpl(Summary event) {
        super(event);
    }

    public double getDayHighPrice() {
        return event.getDayHighPrice();
    }

    public double getDayLowPrice() {
        return event.getDayLowPrice();
    }

    public double getDayOpenPrice() {
        return event.getDayOpenPrice();
    }

    public double getPrevDayClosePrice() {
        return event.getPrevDayClosePrice();
    }

    /**
     * Open interest is the only integer-valued field here and is passed through as a long.
     */
    public long getOpenInterest() {
        return event.getOpenInterest();
    }
}
