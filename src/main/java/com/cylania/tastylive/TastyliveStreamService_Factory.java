/*
 * Builds TastyliveStreamService instances for dependency injection, keeping one provider per
 * constructor argument. get takes a value from each provider and passes them to newInstance, which
 * calls the service constructor directly. create wraps given providers in a new factory. The scope
 * and qualifier metadata match the service's Reusable scope and its Named URL argument.
 */
package com.cylania.tastylive;

import com.cylania.net.HttpClient;
import com.cylania.net.JsonResponseConverter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class TastyliveStreamService_Factory implements Factory<TastyliveStreamService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<JsonResponseConverter> jsonResponseConverterProvider;

  /**
   * Supplies the string bound under the tastyliveStreamsUrl name.
   */
  private final Provider<String> streamsUrlProvider;

  public TastyliveStreamService_Factory(Provider<HttpClient> httpClientProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider,
      Provider<String> streamsUrlProvider) {
    this.httpClientProvider = httpClientProvider;
    this.jsonResponseConverterProvider = jsonResponseConverterProvider;
    this.streamsUrlProvider = streamsUrlProvider;
  }

  @Override
  public TastyliveStreamService get() {
    // Queries each provider on every call, in the constructor's argument order.
    return newInstance(httpClientProvider.get(), jsonResponseConverterProvider.get(), streamsUrlProvider.get());
  }

  public static TastyliveStreamService_Factory create(Provider<HttpClient> httpClientProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider,
      Provider<String> streamsUrlProvider) {
    return new TastyliveStreamService_Factory(httpClientProvider, jsonResponseConverterProvider, streamsUrlProvider);
  }

  /**
   * Lets callers build the service from plain values without any providers.
   */
  public static TastyliveStreamService newInstance(HttpClient httpClient,
      JsonResponseConverter jsonResponseConverter, String streamsUrl) {
    return new TastyliveStreamService(httpClient, jsonResponseConverter, streamsUrl);
  }
}
