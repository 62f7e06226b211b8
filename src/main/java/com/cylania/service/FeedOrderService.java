/*
 * Subscribes to and unsubscribes from feed orders for a security, with a flag for market depth,
 * and publishes FeedOrderEvent instances through Eventable.
 */
package com.cylania.service;

import com.cylania.boule.Eventable;
import com.cylania.model.FeedOrderServiceSubscriptionDetails;
import com.cylania.trade.model.Security;

public interface FeedOrderService extends Eventable<FeedOrderEvent> {
    FeedOrderServiceSubscriptionDetails subscribeOrders(Security security, boolean isMarketDepth);
    void unsubscribeOrders(Security security, boolean isMarketDepth);
}
