/*
 * Builds OrderEntryStrategyState objects for dependency injection. It keeps one Provider for each
 * constructor dependency, and on every get() it asks all three for a value and passes them to the
 * constructor. The static create and newInstance methods offer the same two steps without needing
 * an instance of the factory.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.strategy.service.detection.StrategyPlayDetectionService;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.AsyncTaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryStrategyState_Factory implements Factory<OrderEntryStrategyState> {
  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  private final Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider;

  private final Provider<AsyncTaskService> asyncTaskServiceProvider;

  public OrderEntryStrategyState_Factory(
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider) {
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
    this.strategyPlayDetectionServiceProvider = strategyPlayDetectionServiceProvider;
    this.asyncTaskServiceProvider = asyncTaskServiceProvider;
  }

  @Override
  public OrderEntryStrategyState get() {
    // Each provider is queried on every call, so whether the dependencies are shared or fresh
    // depends on the providers that were passed in. The argument order must match the
    // OrderEntryStrategyState constructor.
    return newInstance(structureChangedTrackerProvider.get(), strategyPlayDetectionServiceProvider.get(), asyncTaskServiceProvider.get());
  }

  public static OrderEntryStrategyState_Factory create(
      Provider<StructureChangedTracker> structureChangedTrackerProvider,
      Provider<StrategyPlayDetectionService> strategyPlayDetectionServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider) {
    return new OrderEntryStrategyState_Factory(structureChangedTrackerProvider, strategyPlayDetectionServiceProvider, asyncTaskServiceProvider);
  }

  /**
   * Builds the state directly from dependencies that are already resolved. Any change to the
   * constructor's parameters must be made here and in get() as well.
   */
  public static OrderEntryStrategyState newInstance(
      StructureChangedTracker structureChangedTracker,
      StrategyPlayDetectionService strategyPlayDetectionService, AsyncTaskService asyncTaskService) {
    return new OrderEntryStrategyState(structureChangedTracker, strategyPlayDetectionService, asyncTaskService);
  }
}
