/*
 * Builds HttpNetworkFailureTracker instances from a RunLoop provider, either through a factory
 * instance or through the static helpers.
 */
package com.cylania.net;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class HttpNetworkFailureTracker_Factory implements Factory<HttpNetworkFailureTracker> {
  private final Provider<RunLoop> runLoopProvider;

  public HttpNetworkFailureTracker_Factory(Provider<RunLoop> runLoopProvider) {
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public HttpNetworkFailureTracker get() {
    // Asks the provider for a RunLoop on every call and builds a new tracker each time.
    return newInstance(runLoopProvider.get());
  }

  public static HttpNetworkFailureTracker_Factory create(Provider<RunLoop> runLoopProvider) {
    return new HttpNetworkFailureTracker_Factory(runLoopProvider);
  }

  /**
   * Skips the provider and builds from a RunLoop the caller already has.
   */
  public static HttpNetworkFailureTracker newInstance(RunLoop runLoop) {
    return new HttpNetworkFailureTracker(runLoop);
  }
}
