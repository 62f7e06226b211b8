/*
 * Dagger factory that builds MarketMetricsStreamerManager from providers of its two dependencies.
 * Each get() call constructs a new manager, and that constructor registers a fresh stock-subscribe
 * observer on the quote service.
 */
package com.cylania.marketmetrics;

import com.cylania.service.QuoteService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarketMetricsStreamerManager_Factory implements Factory<MarketMetricsStreamerManager> {
    private final Provider<QuoteService> quoteServiceProvider;

    private final Provider<MarketMetricsStreamer> marketMetricsStreamerProvider;

    public MarketMetricsStreamerManager_Factory(Provider<QuoteService> quoteServiceProvider,
            Provider<MarketMetricsStreamer> marketMetricsStreamerProvider) {
        this.quoteServiceProvider = quoteServiceProvider;
        this.marketMetricsStreamerProvider = marketMetricsStreamerProvider;
    }

    @Override
    public MarketMetricsStreamerManager get() {
        // Dependencies are fetched from the providers at call time rather than at factory
        // creation, so each call sees whatever the providers currently supply.
        return newInstance(quoteServiceProvider.get(), marketMetricsStreamerProvider.get());
    }

    public static MarketMetricsStreamerManager_Factory create(Provider<QuoteService> quoteServiceProvider,
            Provider<MarketMetricsStreamer> marketMetricsStreamerProvider) {
        return new MarketMetricsStreamerManager_Factory(quoteServiceProvider, marketMetricsStreamerProvider);
    }

    /**
     * Bypasses the providers, letting callers pass already-resolved dependencies directly.
     */
    public static MarketMetricsStreamerManager newInstance(QuoteService quoteService,
            MarketMetricsStreamer marketMetricsStreamer) {
        return new MarketMetricsStreamerManager(quoteService, marketMetricsStreamer);
    }
}
