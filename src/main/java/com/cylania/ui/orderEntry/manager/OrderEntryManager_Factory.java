/*
 * Builds OrderEntryManager instances for Dagger by holding one javax.inject Provider for each of
 * its nineteen constructor dependencies. The constructor and create only store those providers, so
 * nothing is resolved when the factory is made. Each get call resolves every provider in parameter
 * order and hands the results to newInstance, which calls the OrderEntryManager constructor
 * directly. newInstance can also be called on its own with objects that are already built, which
 * skips the providers entirely.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.trade.service.PositionClosingService;
import com.cylania.ui.manager.OrderStatusesMonitor;
import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.ui.orderEntry.StructureChangedTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

/**
 * Implements Dagger's Factory, so the object graph can use it as a Provider of OrderEntryManager.
 * Its only state is the final provider fields below, which are set once and never reassigned.
 */
public final class OrderEntryManager_Factory implements Factory<OrderEntryManager> {
  /**
   * Each field holds a Provider rather than a resolved object, so creating the factory never
   * builds the pricing state or any other dependency; that waits for each get call.
   */
  private final Provider<OrderEntryPricingState> pricingStateProvider;

  private final Provider<MarketChangedTracker> marketChangedTrackerProvider;

  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<OrderEntryLoadingState> loadingStateProvider;

  private final Provider<OrderEntryUndoRedoState> undoRedoStateProvider;

  private final Provider<OrderEntryLegHelper> legHelperProvider;

  private final Provider<OrderEntryTimeInForceState> timeInForceStateProvider;

  private final Provider<OrderEntryPriceStepHelper> priceStepHelperProvider;

  private final Provider<OrderEntryPreferenceHelper> preferenceHelperProvider;

  private final Provider<OrderEntryOptionChainState> optionChainStateProvider;

  private final Provider<OrderEntryService> orderEntryServiceProvider;

  private final Provider<PositionClosingService> positionClosingServiceProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<OrderEntryBuildHelper> orderEntryBuildHelperProvider;

  private final Provider<OrderEntryStatusMonitor> orderEntryStatusMonitorProvider;

  /**
   * The binding requested is the nested FuturesContractHelper.Wrapped type, not
   * FuturesContractHelper itself, so the graph must supply that nested type.
   */
  private final Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider;

  private final Provider<OrderStatusesMonitor> orderStatusesMonitorProvider;

  /**
   * Stores the providers exactly as passed, with no null checks and without calling get on any of
   * them. The parameter order mirrors the field declarations and must stay in step with create.
   */
  public OrderEntryManager_Factory(Provider<OrderEntryPricingState> pricingStateProvider, Provider<MarketChangedTracker> marketChangedTrackerProvider, Provider<StructureChangedTracker> structureChangedTrackerProvider, Provider<OrderEntryLoadingState> loadingStateProvider, Provider<OrderEntryUndoRedoState> undoRedoStateProvider, Provider<OrderEntryLegHelper> legHelperProvider, Provider<OrderEntryTimeInForceState> timeInForceStateProvider, Provider<OrderEntryPriceStepHelper> priceStepHelperProvider, Provider<OrderEntryPreferenceHelper> preferenceHelperProvider, Provider<OrderEntryOptionChainState> optionChainStateProvider, Provider<OrderEntryService> orderEntryServiceProvider, Provider<PositionClosingService> positionClosingServiceProvider, Provider<TradeSession> tradeSessionProvider, Provider<AppSession> appSessionProvider, Provider<RunLoop> runLoopProvider, Provider<OrderEntryBuildHelper> orderEntryBuildHelperProvider, Provider<OrderEntryStatusMonitor> orderEntryStatusMonitorProvider, Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider, Provider<OrderStatusesMonitor> orderStatusesMonitorProvider) {
    this.pricingStateProvider = pricingStateProvider;
    this.marketChangedTrackerProvider = marketChangedTrackerProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.loadingStateProvider = loadingStateProvider;
    this.undoRedoStateProvider = undoRedoStateProvider;
    this.legHelperProvider = legHelperProvider;
    this.timeInForceStateProvider = timeInForceStateProvider;
    this.priceStepHelperProvider = priceStepHelperProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.optionChainStateProvider = optionChainStateProvider;
    this.orderEntryServiceProvider = orderEntryServiceProvider;
    this.positionClosingServiceProvider = positionClosingServiceProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.appSessionProvider = appSessionProvider;
    this.runLoopProvider = runLoopProvider;
    this.orderEntryBuildHelperProvider = orderEntryBuildHelperProvider;
    this.orderEntryStatusMonitorProvider = orderEntryStatusMonitorProvider;
    this.futuresContractHelperProvider = futuresContractHelperProvider;
    this.orderStatusesMonitorProvider = orderStatusesMonitorProvider;
  }

  /**
   * Every call asks each provider for a value again, so whether two managers share a dependency
   * depends only on how that provider is bound, not on this factory. Java evaluates arguments left
   * to right, so pricingStateProvider is resolved first and orderStatusesMonitorProvider last. If
   * any provider throws, the later providers are not consulted and no OrderEntryManager is built.
   */
  @Override
  public OrderEntryManager get() {
    return newInstance(pricingStateProvider.get(), marketChangedTrackerProvider.get(), structureChangedTrackerProvider.get(), loadingStateProvider.get(), undoRedoStateProvider.get(), legHelperProvider.get(), timeInForceStateProvider.get(), priceStepHelperProvider.get(), preferenceHelperProvider.get(), optionChainStateProvider.get(), orderEntryServiceProvider.get(), positionClosingServiceProvider.get(), tradeSessionProvider.get(), appSessionProvider.get(), runLoopProvider.get(), orderEntryBuildHelperProvider.get(), orderEntryStatusMonitorProvider.get(), futuresContractHelperProvider.get(), orderStatusesMonitorProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it adds no caching, so two calls with the
   * same providers yield two distinct factories.
   */
  public static OrderEntryManager_Factory create(Provider<OrderEntryPricingState> pricingStateProvider, Provider<MarketChangedTracker> marketChangedTrackerProvider, Provider<StructureChangedTracker> structureChangedTrackerProvider, Provider<OrderEntryLoadingState> loadingStateProvider, Provider<OrderEntryUndoRedoState> undoRedoStateProvider, Provider<OrderEntryLegHelper> legHelperProvider, Provider<OrderEntryTimeInForceState> timeInForceStateProvider, Provider<OrderEntryPriceStepHelper> priceStepHelperProvider, Provider<OrderEntryPreferenceHelper> preferenceHelperProvider, Provider<OrderEntryOptionChainState> optionChainStateProvider, Provider<OrderEntryService> orderEntryServiceProvider, Provider<PositionClosingService> positionClosingServiceProvider, Provider<TradeSession> tradeSessionProvider, Provider<AppSession> appSessionProvider, Provider<RunLoop> runLoopProvider, Provider<OrderEntryBuildHelper> orderEntryBuildHelperProvider, Provider<OrderEntryStatusMonitor> orderEntryStatusMonitorProvider, Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider, Provider<OrderStatusesMonitor> orderStatusesMonitorProvider) {
    return new OrderEntryManager_Factory(pricingStateProvider, marketChangedTrackerProvider, structureChangedTrackerProvider, loadingStateProvider, undoRedoStateProvider, legHelperProvider, timeInForceStateProvider, priceStepHelperProvider, preferenceHelperProvider, optionChainStateProvider, orderEntryServiceProvider, positionClosingServiceProvider, tradeSessionProvider, appSessionProvider, runLoopProvider, orderEntryBuildHelperProvider, orderEntryStatusMonitorProvider, futuresContractHelperProvider, orderStatusesMonitorProvider);
  }

  /**
   * Performs the construction with plain arguments and no dependency lookup, passing each one in
   * the same position to the OrderEntryManager constructor. Any change to that constructor's
   * parameter list must be reflected here, in get and in create.
   */
  public static OrderEntryManager newInstance(OrderEntryPricingState pricingState, MarketChangedTracker marketChangedTracker, StructureChangedTracker structureChangedTracker, OrderEntryLoadingState loadingState, OrderEntryUndoRedoState undoRedoState, OrderEntryLegHelper legHelper, OrderEntryTimeInForceState timeInForceState, OrderEntryPriceStepHelper priceStepHelper, OrderEntryPreferenceHelper preferenceHelper, OrderEntryOptionChainState optionChainState, OrderEntryService orderEntryService, PositionClosingService positionClosingService, TradeSession tradeSession, AppSession appSession, RunLoop runLoop, OrderEntryBuildHelper orderEntryBuildHelper, OrderEntryStatusMonitor orderEntryStatusMonitor, FuturesContractHelper.Wrapped futuresContractHelper, OrderStatusesMonitor orderStatusesMonitor) {
    return new OrderEntryManager(pricingState, marketChangedTracker, structureChangedTracker, loadingState, undoRedoState, legHelper, timeInForceState, priceStepHelper, preferenceHelper, optionChainState, orderEntryService, positionClosingService, tradeSession, appSession, runLoop, orderEntryBuildHelper, orderEntryStatusMonitor, futuresContractHelper, orderStatusesMonitor);
  }
}
