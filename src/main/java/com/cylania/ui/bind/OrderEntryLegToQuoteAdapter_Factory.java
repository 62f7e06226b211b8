/*
 * Dagger factory that builds an OrderEntryLegToQuoteAdapter, reading a QuoteService from its
 * provider on each get(), so each call yields a new adapter.
 */
package com.cylania.ui.bind;

import com.cylania.service.QuoteService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryLegToQuoteAdapter_Factory implements Factory<OrderEntryLegToQuoteAdapter> {
  private final Provider<QuoteService> quoteServiceProvider;

  public OrderEntryLegToQuoteAdapter_Factory(Provider<QuoteService> quoteServiceProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
  }

  @Override
  public OrderEntryLegToQuoteAdapter get() {
    return newInstance(quoteServiceProvider.get());
  }

  public static OrderEntryLegToQuoteAdapter_Factory create(
      Provider<QuoteService> quoteServiceProvider) {
    return new OrderEntryLegToQuoteAdapter_Factory(quoteServiceProvider);
  }

  /**
   * Static path for callers that already hold a QuoteService; it bypasses the provider.
   */
  public static OrderEntryLegToQuoteAdapter newInstance(QuoteService quoteService) {
    return new OrderEntryLegToQuoteAdapter(quoteService);
  }
}
