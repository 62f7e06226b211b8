/*
 * Builds OrderEntryPermutator objects through Dagger's Factory interface from six providers: run
 * loop, quote service, position-closing service, option-chain service, leg helper and wrapped
 * futures helper. The providers are stored at construction, and each get() call resolves all six
 * at that moment and hands them to newInstance, which passes them positionally to the permutator
 * constructor. create is a static shorthand for the constructor, and newInstance lets a caller
 * that already holds the six dependencies build a permutator without any providers.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.service.OptionChainService;
import com.cylania.trade.service.PositionClosingService;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class OrderEntryPermutator_Factory implements Factory<OrderEntryPermutator> {
  /**
   * Providers are kept rather than resolved here, so no dependency is looked up until get() is
   * called.
   */
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<PositionClosingService> positionClosingServiceProvider;

  private final Provider<OptionChainService> optionChainServiceProvider;

  private final Provider<OrderEntryLegHelper> legHelperProvider;

  private final Provider<FuturesContractHelper.Wrapped> wrappedFuturesHelperProvider;

  public OrderEntryPermutator_Factory(Provider<RunLoop> runLoopProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<PositionClosingService> positionClosingServiceProvider,
      Provider<OptionChainService> optionChainServiceProvider,
      Provider<OrderEntryLegHelper> legHelperProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesHelperProvider) {
    this.runLoopProvider = runLoopProvider;
    this.quoteServiceProvider = quoteServiceProvider;
    this.positionClosingServiceProvider = positionClosingServiceProvider;
    this.optionChainServiceProvider = optionChainServiceProvider;
    this.legHelperProvider = legHelperProvider;
    this.wrappedFuturesHelperProvider = wrappedFuturesHelperProvider;
  }

  @Override
  public OrderEntryPermutator get() {
    // Nothing is cached: every call resolves the six providers again and constructs a new
    // permutator.
    return newInstance(runLoopProvider.get(), quoteServiceProvider.get(), positionClosingServiceProvider.get(), optionChainServiceProvider.get(), legHelperProvider.get(), wrappedFuturesHelperProvider.get());
  }

  public static OrderEntryPermutator_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<QuoteService> quoteServiceProvider,
      Provider<PositionClosingService> positionClosingServiceProvider,
      Provider<OptionChainService> optionChainServiceProvider,
      Provider<OrderEntryLegHelper> legHelperProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesHelperProvider) {
    return new OrderEntryPermutator_Factory(runLoopProvider, quoteServiceProvider, positionClosingServiceProvider, optionChainServiceProvider, legHelperProvider, wrappedFuturesHelperProvider);
  }

  /**
   * Arguments are passed in exactly this order to the OrderEntryPermutator constructor, so the
   * parameter order here must track that constructor's signature.
   */
  public static OrderEntryPermutator newInstance(RunLoop runLoop, QuoteService quoteService,
      PositionClosingService positionClosingService, OptionChainService optionChainService,
      OrderEntryLegHelper legHelper, FuturesContractHelper.Wrapped wrappedFuturesHelper) {
    return new OrderEntryPermutator(runLoop, quoteService, positionClosingService, optionChainService, legHelper, wrappedFuturesHelper);
  }
}
