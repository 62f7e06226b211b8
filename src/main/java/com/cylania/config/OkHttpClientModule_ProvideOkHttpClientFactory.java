/*
 * Produces the OkHttpClient for injection by pulling each dependency from its Provider and passing
 * them to OkHttpClientModule.provideOkHttpClient. The constructor and create only store the
 * providers, so nothing is resolved until get is called. Each call to get resolves the providers
 * again and builds a new client. The static provideOkHttpClient adds a null check on the module's
 * result.
 */
package com.cylania.config;

import com.cylania.net.HttpNetworkFailureTracker;
import com.cylania.service.PlatformDetails;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Optional;

import javax.inject.Provider;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * @see OkHttpClientModule#provideOkHttpClient(PlatformDetails,Dns,Optional,Optional,HttpNetworkFailureTracker)
 */
@ScopeMetadata("dagger.Reusable")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class OkHttpClientModule_ProvideOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final Provider<PlatformDetails> platformDetailsProvider;

  private final Provider<Dns> dnsProvider;

  /**
   * Supplies an Optional, so an absent dnsFeedbackInterceptor binding arrives as empty rather than
   * as null.
   */
  private final Provider<Optional<Interceptor>> dnsFeedbackInterceptorProvider;

  private final Provider<Optional<Interceptor>> requestGateInterceptorProvider;

  private final Provider<HttpNetworkFailureTracker> httpNetworkFailureTrackerProvider;

  public OkHttpClientModule_ProvideOkHttpClientFactory(
      Provider<PlatformDetails> platformDetailsProvider, Provider<Dns> dnsProvider,
      Provider<Optional<Interceptor>> dnsFeedbackInterceptorProvider,
      Provider<Optional<Interceptor>> requestGateInterceptorProvider,
      Provider<HttpNetworkFailureTracker> httpNetworkFailureTrackerProvider) {
    this.platformDetailsProvider = platformDetailsProvider;
    this.dnsProvider = dnsProvider;
    this.dnsFeedbackInterceptorProvider = dnsFeedbackInterceptorProvider;
    this.requestGateInterceptorProvider = requestGateInterceptorProvider;
    this.httpNetworkFailureTrackerProvider = httpNetworkFailureTrackerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Providers are read in the order of the module method's parameters, with the two Optional
    // providers passed as dnsFeedbackInterceptor and then requestGateInterceptor.
    return provideOkHttpClient(
        platformDetailsProvider.get(),
        dnsProvider.get(),
        dnsFeedbackInterceptorProvider.get(),
        requestGateInterceptorProvider.get(),
        httpNetworkFailureTrackerProvider.get());
  }

  /**
   * Equivalent to the constructor: it stores the providers without calling any of them.
   */
  public static OkHttpClientModule_ProvideOkHttpClientFactory create(
      Provider<PlatformDetails> platformDetailsProvider, Provider<Dns> dnsProvider,
      Provider<Optional<Interceptor>> dnsFeedbackInterceptorProvider,
      Provider<Optional<Interceptor>> requestGateInterceptorProvider,
      Provider<HttpNetworkFailureTracker> httpNetworkFailureTrackerProvider) {
    return new OkHttpClientModule_ProvideOkHttpClientFactory(platformDetailsProvider, dnsProvider, dnsFeedbackInterceptorProvider, requestGateInterceptorProvider, httpNetworkFailureTrackerProvider);
  }

  public static OkHttpClient provideOkHttpClient(PlatformDetails platformDetails, Dns dns,
      Optional<Interceptor> dnsFeedbackInterceptor,
      Optional<Interceptor> requestGateInterceptor,
      HttpNetworkFailureTracker httpNetworkFailureTracker) {
    // checkNotNullFromProvides throws if the module returns null, because the provides method is
    // not marked nullable.
    return Preconditions.checkNotNullFromProvides(OkHttpClientModule.provideOkHttpClient(platformDetails, dns, dnsFeedbackInterceptor, requestGateInterceptor, httpNetworkFailureTracker));
  }
}
