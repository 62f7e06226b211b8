/*
 * Dagger factory that builds a SecurityToQuoteAdapter, reading a QuoteService from its provider on
 * each get(), so each call returns a new adapter.
 */
package com.cylania.ui.bind;

import com.cylania.service.QuoteService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityToQuoteAdapter_Factory implements Factory<SecurityToQuoteAdapter> {
  private final Provider<QuoteService> quoteServiceProvider;

  public SecurityToQuoteAdapter_Factory(Provider<QuoteService> quoteServiceProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
  }

  @Override
  public SecurityToQuoteAdapter get() {
    return newInstance(quoteServiceProvider.get());
  }

  public static SecurityToQuoteAdapter_Factory create(
      Provider<QuoteService> quoteServiceProvider) {
    return new SecurityToQuoteAdapter_Factory(quoteServiceProvider);
  }

  /**
   * Static path for callers that already hold a QuoteService; it bypasses the provider.
   */
  public static SecurityToQuoteAdapter newInstance(QuoteService quoteService) {
    return new SecurityToQuoteAdapter(quoteService);
  }
}
