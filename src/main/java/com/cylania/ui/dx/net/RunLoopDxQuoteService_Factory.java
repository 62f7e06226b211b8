/*
 * Builds RunLoopDxQuoteService instances for Dagger from three providers, one per argument of the
 * injected constructor. get() reads each provider and passes the values to newInstance, which
 * calls that constructor; create() only wraps the providers.
 */
package com.cylania.ui.dx.net;

import com.cylania.dx.net.DXFeedStreamer;
import com.cylania.service.QuoteSnapshotService;
import com.cylania.trade.model.UnderlyingQuote;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class RunLoopDxQuoteService_Factory implements Factory<RunLoopDxQuoteService> {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<QuoteSnapshotService<UnderlyingQuote>> stockQuoteSnapshotServiceProvider;

  private final Provider<DXFeedStreamer> dxFeedStreamerProvider;

  public RunLoopDxQuoteService_Factory(Provider<RunLoop> runLoopProvider,
      Provider<QuoteSnapshotService<UnderlyingQuote>> stockQuoteSnapshotServiceProvider,
      Provider<DXFeedStreamer> dxFeedStreamerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.stockQuoteSnapshotServiceProvider = stockQuoteSnapshotServiceProvider;
    this.dxFeedStreamerProvider = dxFeedStreamerProvider;
  }

  /**
   * The providers are read on every call, in the order of the constructor's arguments.
   */
  @Override
  public RunLoopDxQuoteService get() {
    return newInstance(
        runLoopProvider.get(), stockQuoteSnapshotServiceProvider.get(), dxFeedStreamerProvider.get());
  }

  public static RunLoopDxQuoteService_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<QuoteSnapshotService<UnderlyingQuote>> stockQuoteSnapshotServiceProvider,
      Provider<DXFeedStreamer> dxFeedStreamerProvider) {
    return new RunLoopDxQuoteService_Factory(
        runLoopProvider, stockQuoteSnapshotServiceProvider, dxFeedStreamerProvider);
  }

  /**
   * Static, so code that already holds the three values can build the service without a factory;
   * it always goes through the injected constructor and so always gets the null-wrapped futures
   * helper.
   */
  public static RunLoopDxQuoteService newInstance(RunLoop runLoop,
      QuoteSnapshotService<UnderlyingQuote> stockQuoteSnapshotService,
      DXFeedStreamer dxFeedStreamer) {
    return new RunLoopDxQuoteService(runLoop, stockQuoteSnapshotService, dxFeedStreamer);
  }
}
