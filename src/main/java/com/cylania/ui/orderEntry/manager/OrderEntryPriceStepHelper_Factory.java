/*
 * Supplies OrderEntryPriceStepHelper through Dagger's Factory interface from providers of the
 * pricing state and the structure-changed tracker. Each get() resolves both providers and calls
 * newInstance, which uses the helper's injected constructor; that constructor wraps the pricing
 * state in a config supplier. create builds the factory from providers, while newInstance suits
 * callers that already hold both objects.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.ui.orderEntry.StructureChangedTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryPriceStepHelper_Factory implements Factory<OrderEntryPriceStepHelper> {
  private final Provider<OrderEntryPricingState> orderEntryPricingStateProvider;

  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  public OrderEntryPriceStepHelper_Factory(
      Provider<OrderEntryPricingState> orderEntryPricingStateProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider) {
    this.orderEntryPricingStateProvider = orderEntryPricingStateProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
  }

  @Override
  public OrderEntryPriceStepHelper get() {
    // Both providers are resolved on every call, so each helper captures whichever pricing state
    // and tracker they return at that moment.
    return newInstance(orderEntryPricingStateProvider.get(), structureChangedTrackerProvider.get());
  }

  public static OrderEntryPriceStepHelper_Factory create(
      Provider<OrderEntryPricingState> orderEntryPricingStateProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider) {
    return new OrderEntryPriceStepHelper_Factory(orderEntryPricingStateProvider, structureChangedTrackerProvider);
  }

  public static OrderEntryPriceStepHelper newInstance(
      OrderEntryPricingState orderEntryPricingState,
      StructureChangedTracker structureChangedTracker) {
    // This targets the helper constructor that takes the pricing state, not the one that takes a
    // config supplier directly.
    return new OrderEntryPriceStepHelper(orderEntryPricingState, structureChangedTracker);
  }
}
