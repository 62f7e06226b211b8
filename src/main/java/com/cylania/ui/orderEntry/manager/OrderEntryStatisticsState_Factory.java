/*
 * Supplies OrderEntryStatisticsState instances to the Dagger graph from ten providers, one per
 * constructor parameter. The constructor and create only store the providers, so nothing is
 * resolved until get is called. get pulls one value from each provider and passes them to
 * newInstance, which calls the injected constructor with the same arguments in the same order.
 * newInstance can also be used directly when concrete dependencies are already at hand and no
 * providers are involved.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.pop.PopService;
import com.cylania.pricing.ExtrinsicValueService;
import com.cylania.profitability.ProfitabilityService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.TradeSession;
import com.cylania.ui.manager.BetaQuoteManager;
import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.AsyncTaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Factory so the graph can ask it for a state object through get.
 */
public final class OrderEntryStatisticsState_Factory
    implements Factory<OrderEntryStatisticsState> {
  /**
   * Each provider matches one constructor parameter and is kept in the constructor's parameter
   * order, which get follows when resolving them.
   */
  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<MarketChangedTracker> marketChangeTrackerProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<AsyncTaskService> asyncTaskServiceProvider;

  private final Provider<ProfitabilityService> profitabilityServiceProvider;

  private final Provider<PopService> popServiceProvider;

  private final Provider<ExtrinsicValueService> extrinsicValueServiceProvider;

  private final Provider<FuturesContractHelper.Wrapped> wrappedFuturesContractHelperProvider;

  private final Provider<BetaQuoteManager> betaQuoteManagerProvider;

  private final Provider<OrderEntryManager> orderEntryManagerProvider;

  /**
   * Only stores the providers; no provider's get is called here, so construction order of the
   * dependencies is left to get.
   */
  public OrderEntryStatisticsState_Factory(
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<MarketChangedTracker> marketChangeTrackerProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<ProfitabilityService> profitabilityServiceProvider,
      Provider<PopService> popServiceProvider,
      Provider<ExtrinsicValueService> extrinsicValueServiceProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesContractHelperProvider,
      Provider<BetaQuoteManager> betaQuoteManagerProvider,
      Provider<OrderEntryManager> orderEntryManagerProvider) {
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.marketChangeTrackerProvider = marketChangeTrackerProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.asyncTaskServiceProvider = asyncTaskServiceProvider;
    this.profitabilityServiceProvider = profitabilityServiceProvider;
    this.popServiceProvider = popServiceProvider;
    this.extrinsicValueServiceProvider = extrinsicValueServiceProvider;
    this.wrappedFuturesContractHelperProvider = wrappedFuturesContractHelperProvider;
    this.betaQuoteManagerProvider = betaQuoteManagerProvider;
    this.orderEntryManagerProvider = orderEntryManagerProvider;
  }

  @Override
  public OrderEntryStatisticsState get() {
    return newInstance(
        structureChangedTrackerProvider.get(),
        marketChangeTrackerProvider.get(),
        tradeSessionProvider.get(),
        asyncTaskServiceProvider.get(),
        profitabilityServiceProvider.get(),
        popServiceProvider.get(),
        extrinsicValueServiceProvider.get(),
        wrappedFuturesContractHelperProvider.get(),
        betaQuoteManagerProvider.get(),
        orderEntryManagerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, taking the same ten providers in the same
   * order.
   */
  public static OrderEntryStatisticsState_Factory create(
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<MarketChangedTracker> marketChangeTrackerProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<ProfitabilityService> profitabilityServiceProvider,
      Provider<PopService> popServiceProvider,
      Provider<ExtrinsicValueService> extrinsicValueServiceProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesContractHelperProvider,
      Provider<BetaQuoteManager> betaQuoteManagerProvider,
      Provider<OrderEntryManager> orderEntryManagerProvider) {
    return new OrderEntryStatisticsState_Factory(
        structureChangedTrackerProvider,
        marketChangeTrackerProvider,
        tradeSessionProvider,
        asyncTaskServiceProvider,
        profitabilityServiceProvider,
        popServiceProvider,
        extrinsicValueServiceProvider,
        wrappedFuturesContractHelperProvider,
        betaQuoteManagerProvider,
        orderEntryManagerProvider);
  }

  /**
   * Builds the state from already-resolved dependencies; the argument order must match the state
   * constructor, since the values are passed straight through.
   */
  public static OrderEntryStatisticsState newInstance(
      StructureChangedTracker structureChangedTracker,
      MarketChangedTracker marketChangeTracker,
      TradeSession tradeSession,
      AsyncTaskService asyncTaskService,
      ProfitabilityService profitabilityService,
      PopService popService,
      ExtrinsicValueService extrinsicValueService,
      FuturesContractHelper.Wrapped wrappedFuturesContractHelper,
      BetaQuoteManager betaQuoteManager,
      OrderEntryManager orderEntryManager) {
    return new OrderEntryStatisticsState(
        structureChangedTracker,
        marketChangeTracker,
        tradeSession,
        asyncTaskService,
        profitabilityService,
        popService,
        extrinsicValueService,
        wrappedFuturesContractHelper,
        betaQuoteManager,
        orderEntryManager);
  }
}
