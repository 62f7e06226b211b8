/*
 * Builds OrderEntryMutationHelper instances for Dagger from eleven stored providers, using the
 * same store-then-resolve pattern. The constructor and create only keep the providers, and get
 * resolves each one before passing the results by position to newInstance. One dependency is the
 * OrderEntryManager itself, so each helper built through get receives whatever manager that
 * provider returns at that moment. Most of the other dependencies are state and helper types that
 * the manager's factory also requests, and whether the two share instances depends on how those
 * providers are bound.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.orderEntry.service.OrderEntryMutatorService;
import com.cylania.trade.model.TradeSession;
import com.cylania.ui.orderEntry.OrderEntryLegSelectionTracker;
import com.cylania.ui.orderEntry.StructureChangedTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryMutationHelper_Factory implements Factory<OrderEntryMutationHelper> {
  private final Provider<OrderEntryOptionChainState> optionChainStateProvider;

  private final Provider<OrderEntryMutatorService> orderEntryMutatorServiceProvider;

  /**
   * Held as a Provider so that building this factory does not create an OrderEntryManager; the
   * manager is only obtained when get is called.
   */
  private final Provider<OrderEntryManager> orderEntryManagerProvider;

  private final Provider<OrderEntryUndoRedoState> undoRedoStateProvider;

  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<OrderEntryPriceStepHelper> priceStepHelperProvider;

  private final Provider<OrderEntryPricingState> pricingStateProvider;

  private final Provider<OrderEntryTimeInForceState> timeInForceStateProvider;

  private final Provider<OrderEntryLegSelectionTracker> legSelectionTrackerProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<OrderEntryLegHelper> orderEntryLegHelperProvider;

  /**
   * Keeps the eleven providers as given, without resolving or null-checking them. The parameter
   * order matches the fields and create.
   */
  public OrderEntryMutationHelper_Factory(Provider<OrderEntryOptionChainState> optionChainStateProvider, Provider<OrderEntryMutatorService> orderEntryMutatorServiceProvider, Provider<OrderEntryManager> orderEntryManagerProvider, Provider<OrderEntryUndoRedoState> undoRedoStateProvider, Provider<StructureChangedTracker> structureChangedTrackerProvider, Provider<OrderEntryPriceStepHelper> priceStepHelperProvider, Provider<OrderEntryPricingState> pricingStateProvider, Provider<OrderEntryTimeInForceState> timeInForceStateProvider, Provider<OrderEntryLegSelectionTracker> legSelectionTrackerProvider, Provider<TradeSession> tradeSessionProvider, Provider<OrderEntryLegHelper> orderEntryLegHelperProvider) {
    this.optionChainStateProvider = optionChainStateProvider;
    this.orderEntryMutatorServiceProvider = orderEntryMutatorServiceProvider;
    this.orderEntryManagerProvider = orderEntryManagerProvider;
    this.undoRedoStateProvider = undoRedoStateProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.priceStepHelperProvider = priceStepHelperProvider;
    this.pricingStateProvider = pricingStateProvider;
    this.timeInForceStateProvider = timeInForceStateProvider;
    this.legSelectionTrackerProvider = legSelectionTrackerProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.orderEntryLegHelperProvider = orderEntryLegHelperProvider;
  }

  /**
   * Resolves every provider on each call in argument order, from the option chain state through to
   * the leg helper. An exception from any provider ends the call before the helper is constructed.
   */
  @Override
  public OrderEntryMutationHelper get() {
    return newInstance(optionChainStateProvider.get(), orderEntryMutatorServiceProvider.get(), orderEntryManagerProvider.get(), undoRedoStateProvider.get(), structureChangedTrackerProvider.get(), priceStepHelperProvider.get(), pricingStateProvider.get(), timeInForceStateProvider.get(), legSelectionTrackerProvider.get(), tradeSessionProvider.get(), orderEntryLegHelperProvider.get());
  }

  /**
   * Static counterpart of the constructor, returning a new factory on every call with no caching.
   */
  public static OrderEntryMutationHelper_Factory create(Provider<OrderEntryOptionChainState> optionChainStateProvider, Provider<OrderEntryMutatorService> orderEntryMutatorServiceProvider, Provider<OrderEntryManager> orderEntryManagerProvider, Provider<OrderEntryUndoRedoState> undoRedoStateProvider, Provider<StructureChangedTracker> structureChangedTrackerProvider, Provider<OrderEntryPriceStepHelper> priceStepHelperProvider, Provider<OrderEntryPricingState> pricingStateProvider, Provider<OrderEntryTimeInForceState> timeInForceStateProvider, Provider<OrderEntryLegSelectionTracker> legSelectionTrackerProvider, Provider<TradeSession> tradeSessionProvider, Provider<OrderEntryLegHelper> orderEntryLegHelperProvider) {
    return new OrderEntryMutationHelper_Factory(optionChainStateProvider, orderEntryMutatorServiceProvider, orderEntryManagerProvider, undoRedoStateProvider, structureChangedTrackerProvider, priceStepHelperProvider, pricingStateProvider, timeInForceStateProvider, legSelectionTrackerProvider, tradeSessionProvider, orderEntryLegHelperProvider);
  }

  /**
   * Direct construction path for objects that are already built, usable without any providers. Its
   * parameters are passed in the same order to the OrderEntryMutationHelper constructor, so the
   * two must change together.
   */
  public static OrderEntryMutationHelper newInstance(OrderEntryOptionChainState optionChainState, OrderEntryMutatorService orderEntryMutatorService, OrderEntryManager orderEntryManager, OrderEntryUndoRedoState undoRedoState, StructureChangedTracker structureChangedTracker, OrderEntryPriceStepHelper priceStepHelper, OrderEntryPricingState pricingState, OrderEntryTimeInForceState timeInForceState, OrderEntryLegSelectionTracker legSelectionTracker, TradeSession tradeSession, OrderEntryLegHelper orderEntryLegHelper) {
    return new OrderEntryMutationHelper(optionChainState, orderEntryMutatorService, orderEntryManager, undoRedoState, structureChangedTracker, priceStepHelper, pricingState, timeInForceState, legSelectionTracker, tradeSession, orderEntryLegHelper);
  }
}
