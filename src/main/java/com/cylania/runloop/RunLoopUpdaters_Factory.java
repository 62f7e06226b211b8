/*
 * Builds RunLoopUpdaters for dependency injection: get asks the stored provider for a RunLoop and
 * hands it to newInstance, so each get call yields a fresh RunLoopUpdaters.
 */
package com.cylania.runloop;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class RunLoopUpdaters_Factory implements Factory<RunLoopUpdaters> {
  /**
   * Read on every get call rather than at construction, so each instance receives whatever RunLoop
   * the provider returns at that moment.
   */
  private final Provider<RunLoop> runLoopProvider;

  public RunLoopUpdaters_Factory(Provider<RunLoop> runLoopProvider) {
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public RunLoopUpdaters get() {
    return newInstance(runLoopProvider.get());
  }

  public static RunLoopUpdaters_Factory create(Provider<RunLoop> runLoopProvider) {
    return new RunLoopUpdaters_Factory(runLoopProvider);
  }

  public static RunLoopUpdaters newInstance(RunLoop runLoop) {
    return new RunLoopUpdaters(runLoop);
  }
}
