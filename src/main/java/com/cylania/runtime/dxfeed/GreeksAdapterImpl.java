/*
 * Exposes the option Greeks of a dxFeed Greeks event through DxFeedNativeStreamer.GreeksAdapter.
 * Each getter returns the value straight from the event held by MarketEventAdapterImpl, with no
 * conversion or defaulting.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxFeedNativeStreamer;
import com.dxfeed.event.option.Greeks;

class GreeksAdapterImpl extends MarketEventAdapterImpl<Greeks> implements DxFeedNativeStreamer.GreeksAdapter {
    GreeksAdapterImpl(Greeks event) {
        super(event);
    }

    public double getDelta() {
        return event.getDelta();
    }

    public double getGamma() {
        return event.getGamma();
    }

    public double getTheta() {
        return event.getTheta();
    }

    public double getVega() {
        return event.getVega();
    }

    public double getRho() {
        return event.getRho();
    }

    public double getVolatility() {
        return event.getVolatility();
    }
}
