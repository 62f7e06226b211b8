/*
 * Builds OrderEntryTimeInForceState objects for dependency injection. It holds providers for the
 * structure tracker, the run loop and the order types calculator. On every get() it resolves each
 * of them and hands them to the constructor in that order. The static create and newInstance
 * methods expose the same steps separately.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.trade.service.OrderTypesCalculator;
import com.cylania.ui.orderEntry.StructureChangedTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class OrderEntryTimeInForceState_Factory implements Factory<OrderEntryTimeInForceState> {
  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<OrderTypesCalculator> orderTypesCalculatorProvider;

  public OrderEntryTimeInForceState_Factory(
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider) {
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.runLoopProvider = runLoopProvider;
    this.orderTypesCalculatorProvider = orderTypesCalculatorProvider;
  }

  @Override
  public OrderEntryTimeInForceState get() {
    // Each call resolves all three providers again. The constructor then subscribes the new state
    // to the resolved tracker, so every object returned here listens for structure changes.
    return newInstance(structureChangedTrackerProvider.get(), runLoopProvider.get(), orderTypesCalculatorProvider.get());
  }

  public static OrderEntryTimeInForceState_Factory create(
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<RunLoop> runLoopProvider,
      Provider<OrderTypesCalculator> orderTypesCalculatorProvider) {
    return new OrderEntryTimeInForceState_Factory(structureChangedTrackerProvider, runLoopProvider, orderTypesCalculatorProvider);
  }

  /**
   * Direct construction from resolved dependencies. Its parameter order must stay in line with the
   * constructor and with get().
   */
  public static OrderEntryTimeInForceState newInstance(
      StructureChangedTracker structureChangedTracker, RunLoop runLoop,
      OrderTypesCalculator orderTypesCalculator) {
    return new OrderEntryTimeInForceState(structureChangedTracker, runLoop, orderTypesCalculator);
  }
}
