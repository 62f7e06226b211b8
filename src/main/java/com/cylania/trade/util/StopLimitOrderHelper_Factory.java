/*
 * Factory for StopLimitOrderHelper used by Dagger injection. get() asks the provider for a
 * QuoteService and builds a new helper on each call; create and newInstance are static shortcuts
 * for building the factory and the helper.
 */
package com.cylania.trade.util;

import com.cylania.service.QuoteService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StopLimitOrderHelper_Factory implements Factory<StopLimitOrderHelper> {
  private final Provider<QuoteService> quoteServiceProvider;

  public StopLimitOrderHelper_Factory(Provider<QuoteService> quoteServiceProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
  }

  @Override
  public StopLimitOrderHelper get() {
    return newInstance(quoteServiceProvider.get());
  }

  public static StopLimitOrderHelper_Factory create(Provider<QuoteService> quoteServiceProvider) {
    return new StopLimitOrderHelper_Factory(quoteServiceProvider);
  }

  public static StopLimitOrderHelper newInstance(QuoteService quoteService) {
    return new StopLimitOrderHelper(quoteService);
  }
}
