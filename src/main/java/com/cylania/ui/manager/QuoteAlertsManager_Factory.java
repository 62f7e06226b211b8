/*
 * Dagger factory that builds QuoteAlertsManager instances from three providers: a quote alert
 * service, a quote alert streamer and a run loop. create only wraps the providers. Each get call
 * pulls one value from every provider and hands them to newInstance, which calls the constructor
 * directly.
 */
package com.cylania.ui.manager;

import com.cylania.service.QuoteAlertService;
import com.cylania.ui.net.QuoteAlertStreamer;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class QuoteAlertsManager_Factory implements Factory<QuoteAlertsManager> {
  private final Provider<QuoteAlertService> quoteAlertServiceProvider;

  private final Provider<QuoteAlertStreamer> quoteAlertStreamerProvider;

  private final Provider<RunLoop> runLoopProvider;

  public QuoteAlertsManager_Factory(Provider<QuoteAlertService> quoteAlertServiceProvider,
      Provider<QuoteAlertStreamer> quoteAlertStreamerProvider, Provider<RunLoop> runLoopProvider) {
    this.quoteAlertServiceProvider = quoteAlertServiceProvider;
    this.quoteAlertStreamerProvider = quoteAlertStreamerProvider;
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public QuoteAlertsManager get() {
    // The providers are queried again on every call, so whether the manager receives shared or
    // fresh dependencies is decided by the providers.
    return newInstance(quoteAlertServiceProvider.get(), quoteAlertStreamerProvider.get(), runLoopProvider.get());
  }

  public static QuoteAlertsManager_Factory create(
      Provider<QuoteAlertService> quoteAlertServiceProvider,
      Provider<QuoteAlertStreamer> quoteAlertStreamerProvider, Provider<RunLoop> runLoopProvider) {
    return new QuoteAlertsManager_Factory(quoteAlertServiceProvider, quoteAlertStreamerProvider, runLoopProvider);
  }

  public static QuoteAlertsManager newInstance(QuoteAlertService quoteAlertService,
      QuoteAlertStreamer quoteAlertStreamer, RunLoop runLoop) {
    return new QuoteAlertsManager(quoteAlertService, quoteAlertStreamer, runLoop);
  }
}
