package com.cylania.ui.orderEntry.manager;

import com.cylania.ui.orderEntry.StructureChangedTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

/**
 * Dagger factory for OrderEntryUndoRedoState that defers provider calls until get().
 */
public final class OrderEntryUndoRedoState_Factory implements Factory<OrderEntryUndoRedoState> {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<StructureChangedTracker> structureChangedTrackerProvider;

  public OrderEntryUndoRedoState_Factory(Provider<RunLoop> runLoopProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.structureChangedTrackerProvider = structureChangedTrackerProvider;
  }

  @Override
  public OrderEntryUndoRedoState get() {
    // Every call resolves both providers and builds a new OrderEntryUndoRedoState.
    return newInstance(runLoopProvider.get(), structureChangedTrackerProvider.get());
  }

  public static OrderEntryUndoRedoState_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<StructureChangedTracker> structureChangedTrackerProvider) {
    // Only stores the providers.
    return new OrderEntryUndoRedoState_Factory(runLoopProvider, structureChangedTrackerProvider);
  }

  /**
   * Direct construction; the run loop comes first, as in the constructor.
   */
  public static OrderEntryUndoRedoState newInstance(RunLoop runLoop,
      StructureChangedTracker structureChangedTracker) {
    return new OrderEntryUndoRedoState(runLoop, structureChangedTracker);
  }
}
