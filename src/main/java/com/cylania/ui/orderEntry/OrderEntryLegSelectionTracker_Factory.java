/*
 * Builds OrderEntryLegSelectionTrackers for dependency injection from a provider of the structure
 * tracker. Each get call asks the provider once and constructs a new tracker, which then observes
 * that structure tracker. The static create and newInstance methods are the factory's entry
 * points.
 */
package com.cylania.ui.orderEntry;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryLegSelectionTracker_Factory implements Factory<OrderEntryLegSelectionTracker> {
  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  public OrderEntryLegSelectionTracker_Factory(
      Provider<StructureChangedTracker> structureChangedTrackerProvider) {
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
  }

  @Override
  public OrderEntryLegSelectionTracker get() {
    return newInstance(structureChangedTrackerProvider.get());
  }

  public static OrderEntryLegSelectionTracker_Factory create(
      Provider<StructureChangedTracker> structureChangedTrackerProvider) {
    return new OrderEntryLegSelectionTracker_Factory(structureChangedTrackerProvider);
  }

  public static OrderEntryLegSelectionTracker newInstance(
      StructureChangedTracker structureChangedTracker) {
    return new OrderEntryLegSelectionTracker(structureChangedTracker);
  }
}
