/*
 * Builds OrderEntryLoadingState instances for Dagger from four providers, matching the
 * constructor's parameter order. create only stores the providers. get resolves each provider on
 * every call and passes the results to newInstance, which calls the constructor. Reuse of a single
 * instance within a session depends on the component that applies the class's scope, not on this
 * factory.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.service.OptionChainService;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class OrderEntryLoadingState_Factory implements Factory<OrderEntryLoadingState> {
  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<OptionChainService> optionChainServiceProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider;

  public OrderEntryLoadingState_Factory(
      Provider<QuoteService> quoteServiceProvider,
      Provider<OptionChainService> optionChainServiceProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
    this.optionChainServiceProvider = optionChainServiceProvider;
    this.runLoopProvider = runLoopProvider;
    this.futuresContractHelperProvider = futuresContractHelperProvider;
  }

  /**
   * Each call resolves all four providers and builds a new loading state.
   */
  @Override
  public OrderEntryLoadingState get() {
    return newInstance(
        quoteServiceProvider.get(),
        optionChainServiceProvider.get(),
        runLoopProvider.get(),
        futuresContractHelperProvider.get());
  }

  /**
   * No provider is called here, so no dependency is resolved until get runs.
   */
  public static OrderEntryLoadingState_Factory create(
      Provider<QuoteService> quoteServiceProvider,
      Provider<OptionChainService> optionChainServiceProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider) {
    return new OrderEntryLoadingState_Factory(
        quoteServiceProvider,
        optionChainServiceProvider,
        runLoopProvider,
        futuresContractHelperProvider);
  }

  /**
   * Calls the constructor directly with instances the caller already holds, skipping the
   * providers.
   */
  public static OrderEntryLoadingState newInstance(QuoteService quoteService,
      OptionChainService optionChainService, RunLoop runLoop,
      FuturesContractHelper.Wrapped futuresContractHelper) {
    return new OrderEntryLoadingState(quoteService, optionChainService, runLoop, futuresContractHelper);
  }
}
