/*
 * Connects the streamer's order feed to this class's event listeners. The constructor sets
 * onNewFeedOrder as the streamer's order listener. Each adapter is handled and sent on as a
 * newFeedOrder event. subscribeOrders and unsubscribeOrders turn the security into a feed symbol
 * and pick order-book sources from the depth flag. Callers must pass the same flag to both so the
 * same source list is derived.
 */
package com.cylania.dx.service;

import com.cylania.boule.Eventer;
import com.cylania.dx.net.DxFeedNativeStreamer;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.model.FeedOrderServiceSubscriptionDetails;
import com.cylania.service.FeedOrderEvent;
import com.cylania.service.FeedOrderService;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.SecurityParser;

import dagger.Reusable;

import java.util.List;

import javax.inject.Inject;

@Reusable
public class DxFeedNativeOrderService extends Eventer<FeedOrderEvent> implements FeedOrderService {

    /**
     * DXSymbolUtil.INSTANCE acts as the parser that turns a Security into the feed's symbol
     * string.
     */
    private final SecurityParser securityParser = DXSymbolUtil.INSTANCE;
    private final DxFeedNativeStreamer quoteStreamer;

    @Inject
    public DxFeedNativeOrderService(DxFeedNativeStreamer quoteStreamer) {
        super("DxFeedNativeOrderService");
        this.quoteStreamer = quoteStreamer;
        // The listener is set inside the constructor, so order events can be triggered as soon as
        // construction ends.
        this.quoteStreamer.setFeedOrderListener(this::onNewFeedOrder);
    }

    private void onNewFeedOrder(DxFeedNativeStreamer.FeedOrderAdapter adapter) {
        trigger(new FeedOrderEvent(this, FeedOrderEvent.Type.newFeedOrder, adapter.handleOrder()));
    }

    @Override
    public FeedOrderServiceSubscriptionDetails subscribeOrders(Security security, boolean fullDepthOfMarket) {
        String symbol = securityParser.translate(security);
        List<String> sources = DXSymbolUtil.getOrderBookSources(security, fullDepthOfMarket);
        quoteStreamer.subscribeToOrders(symbol, sources);
        // Returns the exact symbol and sources requested so callers can see what was subscribed.
        return new FeedOrderServiceSubscriptionDetails(symbol, sources);
    }

    @Override
    public void unsubscribeOrders(Security security, boolean fullDepthOfMarket) {
        String symbol = securityParser.translate(security);
        List<String> sources = DXSymbolUtil.getOrderBookSources(security, fullDepthOfMarket);
        quoteStreamer.unsubscribeFromOrders(symbol, sources);
    }
}
