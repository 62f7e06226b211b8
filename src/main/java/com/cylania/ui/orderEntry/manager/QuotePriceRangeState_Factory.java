/*
 * Builds QuotePriceRangeState objects for dependency injection. It keeps providers for the app
 * session, the two range calculators and the order entry option chain state. On every get() it
 * resolves all four and passes them to the constructor in a fixed order. The static create method
 * wraps a set of providers in a new factory. newInstance builds the state from dependencies that
 * are already resolved.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;
import com.cylania.trade.service.DailyLowHighRangeCalculator;
import com.cylania.trade.service.ExpectedMoveRangeCalculator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuotePriceRangeState_Factory implements Factory<QuotePriceRangeState> {
  private final Provider<AppSession> appSessionProvider;

  private final Provider<DailyLowHighRangeCalculator> dailyLowHighRangeCalculatorProvider;

  private final Provider<ExpectedMoveRangeCalculator> expectedMoveRangeCalculatorProvider;

  private final Provider<OrderEntryOptionChainState> optionChainStateProvider;

  public QuotePriceRangeState_Factory(Provider<AppSession> appSessionProvider,
      Provider<DailyLowHighRangeCalculator> dailyLowHighRangeCalculatorProvider,
      Provider<ExpectedMoveRangeCalculator> expectedMoveRangeCalculatorProvider,
      Provider<OrderEntryOptionChainState> optionChainStateProvider) {
    this.appSessionProvider = appSessionProvider;
    this.dailyLowHighRangeCalculatorProvider = dailyLowHighRangeCalculatorProvider;
    this.expectedMoveRangeCalculatorProvider = expectedMoveRangeCalculatorProvider;
    this.optionChainStateProvider = optionChainStateProvider;
  }

  @Override
  public QuotePriceRangeState get() {
    // All four providers are queried on every call. Whether the returned calculators and chain
    // state are shared therefore depends on the providers, not on this factory.
    return newInstance(appSessionProvider.get(), dailyLowHighRangeCalculatorProvider.get(), expectedMoveRangeCalculatorProvider.get(), optionChainStateProvider.get());
  }

  public static QuotePriceRangeState_Factory create(Provider<AppSession> appSessionProvider,
      Provider<DailyLowHighRangeCalculator> dailyLowHighRangeCalculatorProvider,
      Provider<ExpectedMoveRangeCalculator> expectedMoveRangeCalculatorProvider,
      Provider<OrderEntryOptionChainState> optionChainStateProvider) {
    return new QuotePriceRangeState_Factory(appSessionProvider, dailyLowHighRangeCalculatorProvider, expectedMoveRangeCalculatorProvider, optionChainStateProvider);
  }

  /**
   * Keep the parameter order identical to the QuotePriceRangeState constructor. get() and create()
   * also rely on this order, so a change there must be made in all three places.
   */
  public static QuotePriceRangeState newInstance(AppSession appSession,
      DailyLowHighRangeCalculator dailyLowHighRangeCalculator,
      ExpectedMoveRangeCalculator expectedMoveRangeCalculator,
      OrderEntryOptionChainState optionChainState) {
    return new QuotePriceRangeState(appSession, dailyLowHighRangeCalculator, expectedMoveRangeCalculator, optionChainState);
  }
}
