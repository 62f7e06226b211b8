/*
 * Pairs a feed symbol with a deduplicated set of order source strings.
 */
package com.cylania.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FeedOrderServiceSubscriptionDetails
{
    private final String feedSymbol;
    private final Set<String> orderSources;

    public FeedOrderServiceSubscriptionDetails(String feedSymbol,
                                               Collection<String> orderSources)
    {
        this.feedSymbol = feedSymbol;
        // Copying into a HashSet drops duplicates and ordering and detaches it from the caller's
        // collection; null throws NullPointerException.
        this.orderSources = new HashSet<>(orderSources);
    }

    public String getFeedSymbol()
    {
        return feedSymbol;
    }

    public Set<String> getOrderSources()
    {
        return orderSources;
    }
}
