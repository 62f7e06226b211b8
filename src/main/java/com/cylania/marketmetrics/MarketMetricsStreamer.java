/*
 * Accepts a collection of any Quote subtype, so lists of specialised quotes can be passed
 * directly.
 */
package com.cylania.marketmetrics;

import com.cylania.trade.model.Quote;

import java.util.Collection;

/**
 * Streams market metrics for the quotes it is given.
 */
public interface MarketMetricsStreamer {
    void subscribeToQuotes(Collection<? extends Quote> quotes);
}
