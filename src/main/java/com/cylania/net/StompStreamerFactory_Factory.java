/*
 * Supplies StompStreamerFactory objects to Dagger's object graph. The constructor or create stores
 * four providers. Each get call takes one value from every provider and passes them to
 * newInstance, which calls the StompStreamerFactory constructor directly. Nothing is cached here,
 * so each get returns a new StompStreamerFactory. Whether the dependencies inside it are shared
 * depends on what the providers hand back.
 */
package com.cylania.net;

import com.cylania.util.DoughLoggerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

/**
 * Holds one provider for each StompStreamerFactory constructor argument, so dependencies are
 * resolved at get time rather than at construction.
 */
public final class StompStreamerFactory_Factory implements Factory<StompStreamerFactory> {
  private final Provider<WebSocketClientFactory> webSocketClientFactoryProvider;

  private final Provider<JsonResponseConverter> jsonResponseConverterProvider;

  private final Provider<DoughLoggerFactory> loggerFactoryProvider;

  private final Provider<RunLoop> runLoopProvider;

  public StompStreamerFactory_Factory(
      Provider<WebSocketClientFactory> webSocketClientFactoryProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider,
      Provider<DoughLoggerFactory> loggerFactoryProvider, Provider<RunLoop> runLoopProvider) {
    this.webSocketClientFactoryProvider = webSocketClientFactoryProvider;
    this.jsonResponseConverterProvider = jsonResponseConverterProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public StompStreamerFactory get() {
    // Providers are queried in constructor-argument order, and a new StompStreamerFactory is built
    // on every call.
    return newInstance(webSocketClientFactoryProvider.get(), jsonResponseConverterProvider.get(),
        loggerFactoryProvider.get(), runLoopProvider.get());
  }

  /**
   * Static entry point that wraps the same four providers in a new factory.
   */
  public static StompStreamerFactory_Factory create(
      Provider<WebSocketClientFactory> webSocketClientFactoryProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider,
      Provider<DoughLoggerFactory> loggerFactoryProvider, Provider<RunLoop> runLoopProvider) {
    return new StompStreamerFactory_Factory(webSocketClientFactoryProvider,
        jsonResponseConverterProvider, loggerFactoryProvider, runLoopProvider);
  }

  /**
   * Builds the object directly from already-resolved dependencies, with no factory instance
   * needed.
   */
  public static StompStreamerFactory newInstance(
      WebSocketClientFactory webSocketClientFactory, JsonResponseConverter jsonResponseConverter,
      DoughLoggerFactory loggerFactory, RunLoop runLoop) {
    return new StompStreamerFactory(webSocketClientFactory, jsonResponseConverter, loggerFactory, runLoop);
  }
}
