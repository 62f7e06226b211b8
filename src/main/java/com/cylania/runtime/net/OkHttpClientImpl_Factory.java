/*
 * Dagger factory that builds OkHttpClientImpl from four providers. get pulls a fresh value from
 * each provider on every call and passes them to newInstance, so whether instances are shared
 * depends on the providers and on the @Reusable binding, not on this class.
 */
package com.cylania.runtime.net;

import com.cylania.net.InvalidSessionHandler;
import com.cylania.util.DoughLoggerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import tasty.runloop.RunLoop;

public final class OkHttpClientImpl_Factory implements Factory<OkHttpClientImpl> {
  /**
   * The four providers keep the order of the OkHttpClientImpl constructor parameters, and get and
   * newInstance rely on that order.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<InvalidSessionHandler> invalidSessionHandlerProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<DoughLoggerFactory> loggerFactoryProvider;

  public OkHttpClientImpl_Factory(Provider<OkHttpClient> clientProvider,
      Provider<InvalidSessionHandler> invalidSessionHandlerProvider,
      Provider<RunLoop> runLoopProvider, Provider<DoughLoggerFactory> loggerFactoryProvider) {
    this.clientProvider = clientProvider;
    this.invalidSessionHandlerProvider = invalidSessionHandlerProvider;
    this.runLoopProvider = runLoopProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  @Override
  public OkHttpClientImpl get() {
    return newInstance(clientProvider.get(), invalidSessionHandlerProvider.get(), runLoopProvider.get(), loggerFactoryProvider.get());
  }

  /**
   * Static entry point for the generated component; it does the same as the constructor.
   */
  public static OkHttpClientImpl_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<InvalidSessionHandler> invalidSessionHandlerProvider,
      Provider<RunLoop> runLoopProvider, Provider<DoughLoggerFactory> loggerFactoryProvider) {
    return new OkHttpClientImpl_Factory(clientProvider, invalidSessionHandlerProvider, runLoopProvider, loggerFactoryProvider);
  }

  /**
   * Lets callers that already hold resolved dependencies skip the providers.
   */
  public static OkHttpClientImpl newInstance(OkHttpClient client,
      InvalidSessionHandler invalidSessionHandler, RunLoop runLoop,
      DoughLoggerFactory loggerFactory) {
    return new OkHttpClientImpl(client, invalidSessionHandler, runLoop, loggerFactory);
  }
}
