/*
 * Builds OptionStatisticsManager instances for Dagger from three providers: a QuoteService, an
 * AsyncTaskService and a FuturesContractHelper.Wrapped. create wraps the providers, get pulls one
 * value from each provider and passes them to newInstance, and newInstance calls the constructor
 * directly.
 */
package com.cylania.ui.manager;

import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.util.AsyncTaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OptionStatisticsManager_Factory implements Factory<OptionStatisticsManager> {
  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<AsyncTaskService> asyncTaskServiceProvider;

  private final Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider;

  public OptionStatisticsManager_Factory(Provider<QuoteService> quoteServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
    this.asyncTaskServiceProvider = asyncTaskServiceProvider;
    this.futuresContractHelperProvider = futuresContractHelperProvider;
  }

  @Override
  public OptionStatisticsManager get() {
    // Each call asks every provider for a value again, so the manager receives whatever those
    // providers return at that moment.
    return newInstance(quoteServiceProvider.get(), asyncTaskServiceProvider.get(), futuresContractHelperProvider.get());
  }

  public static OptionStatisticsManager_Factory create(
      Provider<QuoteService> quoteServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider) {
    return new OptionStatisticsManager_Factory(quoteServiceProvider, asyncTaskServiceProvider, futuresContractHelperProvider);
  }

  /**
   * Callers that already hold the three dependencies can use this to skip the providers entirely.
   */
  public static OptionStatisticsManager newInstance(QuoteService quoteService,
      AsyncTaskService asyncTaskService, FuturesContractHelper.Wrapped futuresContractHelper) {
    return new OptionStatisticsManager(quoteService, asyncTaskService, futuresContractHelper);
  }
}
