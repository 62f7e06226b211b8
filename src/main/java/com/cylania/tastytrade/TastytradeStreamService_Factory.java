/*
 * Dagger factory that builds TastytradeStreamService from providers of its two dependencies.
 * create wraps the providers, get asks each provider for an instance on every call, and
 * newInstance passes them to the injected constructor. The static newInstance can also build a
 * service directly from ready instances without any provider.
 */
package com.cylania.tastytrade;

import com.cylania.net.HttpClient;
import com.cylania.net.JsonResponseConverter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TastytradeStreamService_Factory implements Factory<TastytradeStreamService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<JsonResponseConverter> jsonResponseConverterProvider;

  public TastytradeStreamService_Factory(Provider<HttpClient> httpClientProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider) {
    this.httpClientProvider = httpClientProvider;
    this.jsonResponseConverterProvider = jsonResponseConverterProvider;
  }

  @Override
  public TastytradeStreamService get() {
    // The providers are queried on each call, so every get() builds a new service from whatever
    // they return.
    return newInstance(httpClientProvider.get(), jsonResponseConverterProvider.get());
  }

  public static TastytradeStreamService_Factory create(
      Provider<HttpClient> httpClientProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider) {
    return new TastytradeStreamService_Factory(httpClientProvider, jsonResponseConverterProvider);
  }

  public static TastytradeStreamService newInstance(HttpClient httpClient,
      JsonResponseConverter jsonResponseConverter) {
    return new TastytradeStreamService(httpClient, jsonResponseConverter);
  }
}
