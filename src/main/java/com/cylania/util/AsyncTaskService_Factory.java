/*
 * Builds AsyncTaskService instances for dependency injection. get() asks each Provider for a value
 * on every call and passes both to newInstance, which calls the constructor directly. create only
 * stores the two providers and builds no service yet.
 */
package com.cylania.util;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class AsyncTaskService_Factory implements Factory<AsyncTaskService> {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<AsyncTaskService.ErrorListener> errorListenerProvider;

  public AsyncTaskService_Factory(
      Provider<RunLoop> runLoopProvider,
      Provider<AsyncTaskService.ErrorListener> errorListenerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.errorListenerProvider = errorListenerProvider;
  }

  @Override
  public AsyncTaskService get() {
    return newInstance(
        runLoopProvider.get(),
        errorListenerProvider.get()
    );
  }

  public static AsyncTaskService_Factory create(
      Provider<RunLoop> runLoopProvider,
      Provider<AsyncTaskService.ErrorListener> errorListenerProvider) {
    return new AsyncTaskService_Factory(
        runLoopProvider,
        errorListenerProvider
    );
  }

  /**
   * Usable without providers when the run loop and error listener are already at hand.
   */
  public static AsyncTaskService newInstance(
      RunLoop runLoop,
      AsyncTaskService.ErrorListener errorListener) {
    return new AsyncTaskService(
        runLoop,
        errorListener
    );
  }
}
