/*
 * Dagger factory for ExpectedMoveRangeCalculator. It holds a provider for the quote service; each
 * get pulls a quote service from the provider and builds a new calculator. The static create and
 * newInstance methods let callers build the factory or a calculator without an existing factory
 * instance.
 */
package com.cylania.trade.service;

import com.cylania.service.QuoteService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExpectedMoveRangeCalculator_Factory implements Factory<ExpectedMoveRangeCalculator> {
  private final Provider<QuoteService> quoteServiceProvider;

  public ExpectedMoveRangeCalculator_Factory(Provider<QuoteService> quoteServiceProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
  }

  @Override
  public ExpectedMoveRangeCalculator get() {
    return newInstance(quoteServiceProvider.get());
  }

  public static ExpectedMoveRangeCalculator_Factory create(
      Provider<QuoteService> quoteServiceProvider) {
    return new ExpectedMoveRangeCalculator_Factory(quoteServiceProvider);
  }

  public static ExpectedMoveRangeCalculator newInstance(QuoteService quoteService) {
    return new ExpectedMoveRangeCalculator(quoteService);
  }
}
