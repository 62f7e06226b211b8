/*
 * Dagger Factory that builds BetaQuoteManager instances from a QuoteService provider and an
 * AppSession provider. The static create method wraps the two providers in a new factory. get
 * resolves both providers at call time and hands the results to newInstance, which calls the
 * constructor directly.
 */
package com.cylania.ui.manager;

import com.cylania.net.AppSession;
import com.cylania.service.QuoteService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BetaQuoteManager_Factory implements Factory<BetaQuoteManager> {
  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<AppSession> appSessionProvider;

  public BetaQuoteManager_Factory(Provider<QuoteService> quoteServiceProvider,
      Provider<AppSession> appSessionProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public BetaQuoteManager get() {
    // No caching happens in this class: each call resolves the providers again and builds a new
    // manager.
    return newInstance(quoteServiceProvider.get(), appSessionProvider.get());
  }

  public static BetaQuoteManager_Factory create(Provider<QuoteService> quoteServiceProvider,
      Provider<AppSession> appSessionProvider) {
    return new BetaQuoteManager_Factory(quoteServiceProvider, appSessionProvider);
  }

  public static BetaQuoteManager newInstance(QuoteService quoteService, AppSession appSession) {
    return new BetaQuoteManager(quoteService, appSession);
  }
}
