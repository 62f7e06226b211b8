/*
 * Builds OrderEntryPricingState objects from seven providers, one for each constructor argument.
 * The providers are stored when the factory is constructed and are not read until get is called.
 * On each call, get pulls one value from every provider and hands them, in constructor order, to
 * newInstance, which is a plain constructor call. create is a static shortcut for the constructor,
 * and newInstance lets callers that already hold the dependencies skip providers entirely.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.ui.orderEntry.StructureChangedTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class OrderEntryPricingState_Factory implements Factory<OrderEntryPricingState> {
  private final Provider<MarketChangedTracker> marketChangeTrackerProvider;

  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<AppSession> sessionProvider;

  private final Provider<FuturesContractHelper.Wrapped> wrappedFuturesContractHelperProvider;

  private final Provider<OrderEntryTimeInForceState> timeInForceStateProvider;

  private final Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider;

  public OrderEntryPricingState_Factory(
      Provider<MarketChangedTracker> marketChangeTrackerProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<AppSession> sessionProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesContractHelperProvider,
      Provider<OrderEntryTimeInForceState> timeInForceStateProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider) {
    this.marketChangeTrackerProvider = marketChangeTrackerProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.runLoopProvider = runLoopProvider;
    this.sessionProvider = sessionProvider;
    this.wrappedFuturesContractHelperProvider = wrappedFuturesContractHelperProvider;
    this.timeInForceStateProvider = timeInForceStateProvider;
    this.orderEntryPreferenceHelperProvider = orderEntryPreferenceHelperProvider;
  }

  @Override
  public OrderEntryPricingState get() {
    return newInstance(
        marketChangeTrackerProvider.get(),
        structureChangedTrackerProvider.get(),
        runLoopProvider.get(),
        sessionProvider.get(),
        wrappedFuturesContractHelperProvider.get(),
        timeInForceStateProvider.get(),
        orderEntryPreferenceHelperProvider.get());
  }

  /**
   * Takes the same providers in the same order as the constructor and just wraps them in a new
   * factory.
   */
  public static OrderEntryPricingState_Factory create(
      Provider<MarketChangedTracker> marketChangeTrackerProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<AppSession> sessionProvider,
      Provider<FuturesContractHelper.Wrapped> wrappedFuturesContractHelperProvider,
      Provider<OrderEntryTimeInForceState> timeInForceStateProvider,
      Provider<OrderEntryPreferenceHelper> orderEntryPreferenceHelperProvider) {
    return new OrderEntryPricingState_Factory(
        marketChangeTrackerProvider,
        structureChangedTrackerProvider,
        runLoopProvider,
        sessionProvider,
        wrappedFuturesContractHelperProvider,
        timeInForceStateProvider,
        orderEntryPreferenceHelperProvider);
  }

  /**
   * The arguments pass straight through to the state's constructor in declaration order, so any
   * change to that constructor's parameters must be mirrored here and in get.
   */
  public static OrderEntryPricingState newInstance(
      MarketChangedTracker marketChangeTracker,
      StructureChangedTracker structureChangedTracker,
      RunLoop runLoop,
      AppSession session,
      FuturesContractHelper.Wrapped wrappedFuturesContractHelper,
      OrderEntryTimeInForceState timeInForceState,
      OrderEntryPreferenceHelper orderEntryPreferenceHelper) {
    return new OrderEntryPricingState(
        marketChangeTracker,
        structureChangedTracker,
        runLoop,
        session,
        wrappedFuturesContractHelper,
        timeInForceState,
        orderEntryPreferenceHelper);
  }
}
