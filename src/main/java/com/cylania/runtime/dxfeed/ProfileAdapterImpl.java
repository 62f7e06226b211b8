/*
 * Exposes the instrument profile fields of a dxFeed Profile event through
 * DxFeedNativeStreamer.ProfileAdapter. Each getter passes the event's value through unchanged, so
 * empty strings or unset prices come through as the event holds them.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxFeedNativeStreamer;
import com.dxfeed.event.market.Profile;

class ProfileAdapterImpl extends MarketEventAdapterImpl<Profile> implements DxFeedNativeStreamer.ProfileAdapter {
    ProfileAdapterImpl(Profile event) {
        super(event);
    }

    public String getDescription() {
        return event.getDescription();
    }

    public String getStatusReason() {
        return event.getStatusReason();
    }

    /**
     * The halt start and end times are returned as the event's raw long values, with no unit or
     * time-zone conversion.
     */
    public long getHaltStartTime() {
        return event.getHaltStartTime();
    }

    public long getHaltEndTime() {
        return event.getHaltEndTime();
    }

    /**
     * This flag comes from the event itself and is not derived here from the halt start and end
     * times.
     */
    public boolean isTradingHalted() {
        return event.isTradingHalted();
    }

    public boolean isShortSaleRestricted() {
        return event.isShortSaleRestricted();
    }

    public double getHighLimitPrice() {
        return event.getHighLimitPrice();
    }

    public double getLowLimitPrice() {
        return event.getLowLimitPrice();
    }

    public double getHigh52WeekPrice() {
        return event.getHigh52WeekPrice();
    }

    public double getLow52WeekPrice() {
        return event.getLow52WeekPrice();
    }
}
