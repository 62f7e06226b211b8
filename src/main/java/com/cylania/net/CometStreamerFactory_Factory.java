/*
 * Dagger provider for CometStreamerFactory. It keeps one Provider per constructor dependency and,
 * on each get, pulls a value from every provider and passes the three values to the constructor
 * through newInstance. create only wraps the given providers, while newInstance builds a factory
 * directly from already obtained values.
 */
package com.cylania.net;

import com.cylania.json.JsonBuilderFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CometStreamerFactory_Factory implements Factory<CometStreamerFactory> {
  private final Provider<JsonBuilderFactory> jsonBuilderFactoryProvider;

  private final Provider<WebSocketClientFactory> webSocketClientFactoryProvider;

  private final Provider<JsonResponseConverter> jsonResponseConverterProvider;

  public CometStreamerFactory_Factory(
      Provider<JsonBuilderFactory> jsonBuilderFactoryProvider,
      Provider<WebSocketClientFactory> webSocketClientFactoryProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider) {
    this.jsonBuilderFactoryProvider = jsonBuilderFactoryProvider;
    this.webSocketClientFactoryProvider = webSocketClientFactoryProvider;
    this.jsonResponseConverterProvider = jsonResponseConverterProvider;
  }

  @Override
  public CometStreamerFactory get() {
    // The providers are queried on every call, so each get returns a new CometStreamerFactory
    // built from whatever instances the providers hand out at that moment.
    return newInstance(jsonBuilderFactoryProvider.get(), webSocketClientFactoryProvider.get(), jsonResponseConverterProvider.get());
  }

  public static CometStreamerFactory_Factory create(
      Provider<JsonBuilderFactory> jsonBuilderFactoryProvider,
      Provider<WebSocketClientFactory> webSocketClientFactoryProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider) {
    return new CometStreamerFactory_Factory(jsonBuilderFactoryProvider, webSocketClientFactoryProvider, jsonResponseConverterProvider);
  }

  /**
   * This static path lets callers construct the factory without going through providers.
   */
  public static CometStreamerFactory newInstance(JsonBuilderFactory jsonBuilderFactory, WebSocketClientFactory webSocketClientFactory, JsonResponseConverter jsonResponseConverter) {
    return new CometStreamerFactory(jsonBuilderFactory, webSocketClientFactory, jsonResponseConverter);
  }
}
