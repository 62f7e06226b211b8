/*
 * Dagger factory that builds BackgroundExecutionService from providers of the ExecutorService,
 * RunLoop and ErrorListener. create wraps the three providers in a factory. get resolves them and
 * passes them to newInstance, which calls the injected constructor directly.
 */
package com.cylania.util;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import tasty.common.util.GwtIncompatible;
import tasty.runloop.RunLoop;

@GwtIncompatible
public final class BackgroundExecutionService_Factory implements Factory<BackgroundExecutionService> {
  private final Provider<ExecutorService> executorServiceProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<AsyncTaskService.ErrorListener> errorListenerProvider;

  public BackgroundExecutionService_Factory(Provider<ExecutorService> executorServiceProvider, Provider<RunLoop> runLoopProvider, Provider<AsyncTaskService.ErrorListener> errorListenerProvider) {
    this.executorServiceProvider = executorServiceProvider;
    this.runLoopProvider = runLoopProvider;
    this.errorListenerProvider = errorListenerProvider;
  }

  @Override
  public BackgroundExecutionService get() {
    // Each call asks all three providers again and constructs a new service; the factory itself
    // caches nothing.
    return newInstance(executorServiceProvider.get(), runLoopProvider.get(), errorListenerProvider.get());
  }

  public static BackgroundExecutionService_Factory create(Provider<ExecutorService> executorServiceProvider, Provider<RunLoop> runLoopProvider, Provider<AsyncTaskService.ErrorListener> errorListenerProvider) {
    return new BackgroundExecutionService_Factory(executorServiceProvider, runLoopProvider, errorListenerProvider);
  }

  /**
   * Lets callers that already hold the dependencies build the service without providers.
   */
  public static BackgroundExecutionService newInstance(ExecutorService executorService, RunLoop runLoop, AsyncTaskService.ErrorListener errorListener) {
    return new BackgroundExecutionService(executorService, runLoop, errorListener);
  }
}
