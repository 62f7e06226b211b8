/*
 * Dagger factory for `StructureChangedTracker`. Each `get()` pulls a `RunLoop` from the provider
 * and constructs a new tracker. The static `create` and `newInstance` let callers build the
 * factory or a tracker directly.
 */
package com.cylania.ui.orderEntry;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class StructureChangedTracker_Factory implements Factory<StructureChangedTracker> {
  private final Provider<RunLoop> runLoopProvider;

  public StructureChangedTracker_Factory(Provider<RunLoop> runLoopProvider) {
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public StructureChangedTracker get() {
    return newInstance(runLoopProvider.get());
  }

  public static StructureChangedTracker_Factory create(Provider<RunLoop> runLoopProvider) {
    return new StructureChangedTracker_Factory(runLoopProvider);
  }

  public static StructureChangedTracker newInstance(RunLoop runLoop) {
    return new StructureChangedTracker(runLoop);
  }
}
