/*
 * Builds MarketChangedTrackers for dependency injection from three providers. Each get call asks
 * every provider for a value and constructs a new tracker through the injecting constructor, so
 * the default throttle wait applies. The factory itself keeps no instance; create and newInstance
 * are static entry points for the injection framework.
 */
package com.cylania.ui.orderEntry;

import com.cylania.service.QuoteService;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class MarketChangedTracker_Factory implements Factory<MarketChangedTracker> {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<OrderEntryLoadingState> orderEntryLoadingStateProvider;

  public MarketChangedTracker_Factory(Provider<RunLoop> runLoopProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<OrderEntryLoadingState> orderEntryLoadingStateProvider) {
    this.runLoopProvider = runLoopProvider;
    this.quoteServiceProvider = quoteServiceProvider;
    this.orderEntryLoadingStateProvider = orderEntryLoadingStateProvider;
  }

  @Override
  public MarketChangedTracker get() {
    // Pulls fresh values from the providers on every call and caches nothing.
    return newInstance(runLoopProvider.get(), quoteServiceProvider.get(), orderEntryLoadingStateProvider.get());
  }

  public static MarketChangedTracker_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<OrderEntryLoadingState> orderEntryLoadingStateProvider) {
    return new MarketChangedTracker_Factory(runLoopProvider, quoteServiceProvider, orderEntryLoadingStateProvider);
  }

  /**
   * Constructs directly from ready values, without the providers.
   */
  public static MarketChangedTracker newInstance(RunLoop runLoop, QuoteService quoteService,
      OrderEntryLoadingState orderEntryLoadingState) {
    return new MarketChangedTracker(runLoop, quoteService, orderEntryLoadingState);
  }
}
