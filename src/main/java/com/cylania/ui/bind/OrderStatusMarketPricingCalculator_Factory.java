/*
 * Dagger factory for OrderStatusMarketPricingCalculator that resolves a session, a run loop and a
 * quote service from three providers on each get(). The calculator it builds therefore always uses
 * the default throttle timeout of the injected constructor.
 */
package com.cylania.ui.bind;

import com.cylania.net.AppSession;
import com.cylania.service.QuoteService;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class OrderStatusMarketPricingCalculator_Factory implements Factory<OrderStatusMarketPricingCalculator> {
  private final Provider<AppSession> sessionProvider;

  private final Provider<RunLoop> runLoopProvider;

  private final Provider<QuoteService> quoteServiceProvider;

  public OrderStatusMarketPricingCalculator_Factory(Provider<AppSession> sessionProvider,
      Provider<RunLoop> runLoopProvider, Provider<QuoteService> quoteServiceProvider) {
    this.sessionProvider = sessionProvider;
    this.runLoopProvider = runLoopProvider;
    this.quoteServiceProvider = quoteServiceProvider;
  }

  @Override
  public OrderStatusMarketPricingCalculator get() {
    // Each provider is read once, in constructor order, every time a calculator is requested.
    return newInstance(sessionProvider.get(), runLoopProvider.get(), quoteServiceProvider.get());
  }

  public static OrderStatusMarketPricingCalculator_Factory create(
      Provider<AppSession> sessionProvider, Provider<RunLoop> runLoopProvider,
      Provider<QuoteService> quoteServiceProvider) {
    return new OrderStatusMarketPricingCalculator_Factory(sessionProvider, runLoopProvider, quoteServiceProvider);
  }

  /**
   * Static path for callers that already hold the three dependencies; no variant here takes a
   * custom timeout.
   */
  public static OrderStatusMarketPricingCalculator newInstance(AppSession session, RunLoop runLoop,
      QuoteService quoteService) {
    return new OrderStatusMarketPricingCalculator(session, runLoop, quoteService);
  }
}
