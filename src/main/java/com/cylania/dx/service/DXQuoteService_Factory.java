/*
 * Builds DXQuoteService instances from three providers: create wraps them in a factory, and each
 * get() asks every provider for a current value and passes the three to newInstance, which calls
 * the injecting constructor. The factory keeps no built instance, so each get() constructs a new
 * service, and with it registers a new quote observer on whatever streamer the provider returns.
 */
package com.cylania.dx.service;

import com.cylania.dx.net.DXFeedStreamer;
import com.cylania.service.QuoteSnapshotService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.UnderlyingQuote;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DXQuoteService_Factory implements Factory<DXQuoteService> {
  private final Provider<QuoteSnapshotService<UnderlyingQuote>> stockQuoteSnapshotServiceProvider;

  private final Provider<DXFeedStreamer> dxFeedStreamerProvider;

  private final Provider<FuturesContractHelper.Wrapped> wrappedFuturesHelperProvider;

  public DXQuoteService_Factory(
      Provider<QuoteSnapshotService<UnderlyingQuote>> stockQuoteSnapshotServiceProvider,
      Provider<DXFeedStreamer> dxFeedStreamerProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesHelperProvider) {
    this.stockQuoteSnapshotServiceProvider = stockQuoteSnapshotServiceProvider;
    this.dxFeedStreamerProvider = dxFeedStreamerProvider;
    this.wrappedFuturesHelperProvider = wrappedFuturesHelperProvider;
  }

  @Override
  public DXQuoteService get() {
    // Providers are read on every call in constructor-argument order: snapshot service, then
    // streamer, then futures helper.
    return newInstance(
        stockQuoteSnapshotServiceProvider.get(),
        dxFeedStreamerProvider.get(),
        wrappedFuturesHelperProvider.get());
  }

  public static DXQuoteService_Factory create(
      Provider<QuoteSnapshotService<UnderlyingQuote>> stockQuoteSnapshotServiceProvider,
      Provider<DXFeedStreamer> dxFeedStreamerProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesHelperProvider) {
    return new DXQuoteService_Factory(
        stockQuoteSnapshotServiceProvider, dxFeedStreamerProvider, wrappedFuturesHelperProvider);
  }

  /**
   * Skips the providers for callers that already hold the three dependencies.
   */
  public static DXQuoteService newInstance(
      QuoteSnapshotService<UnderlyingQuote> stockQuoteSnapshotService,
      DXFeedStreamer dxFeedStreamer,
      FuturesContractHelper.Wrapped wrappedFuturesHelper) {
    return new DXQuoteService(stockQuoteSnapshotService, dxFeedStreamer, wrappedFuturesHelper);
  }
}
