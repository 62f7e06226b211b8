/*
 * Dagger factory for the interceptor: create wraps a tracker provider, get asks that provider for
 * a tracker on each call and hands it to newInstance, which calls the injected constructor.
 */
package com.cylania.runtime.net;

import com.cylania.net.HttpNetworkFailureTracker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpNetworkFailureTrackingInterceptor_Factory implements Factory<HttpNetworkFailureTrackingInterceptor> {
  private final Provider<HttpNetworkFailureTracker> trackerProvider;

  public HttpNetworkFailureTrackingInterceptor_Factory(
      Provider<HttpNetworkFailureTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public HttpNetworkFailureTrackingInterceptor get() {
    // Builds a new interceptor on every call, since the factory itself keeps no instance.
    return newInstance(trackerProvider.get());
  }

  public static HttpNetworkFailureTrackingInterceptor_Factory create(
      Provider<HttpNetworkFailureTracker> trackerProvider) {
    return new HttpNetworkFailureTrackingInterceptor_Factory(trackerProvider);
  }

  /**
   * Static, so a caller that already holds a tracker can build an interceptor without a provider.
   */
  public static HttpNetworkFailureTrackingInterceptor newInstance(
      HttpNetworkFailureTracker tracker) {
    return new HttpNetworkFailureTrackingInterceptor(tracker);
  }
}
