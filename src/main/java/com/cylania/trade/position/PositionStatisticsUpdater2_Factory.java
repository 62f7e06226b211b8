/*
 * Supplies PositionStatisticsUpdater2 objects to Dagger from two providers, one for the portfolio
 * service and one for the app session. Each get() call pulls a value from both providers and hands
 * them to newInstance, which calls the constructor. The static create method is how the providers
 * are wired in.
 */
package com.cylania.trade.position;

import com.cylania.net.AppSession;
import com.cylania.pop.PortfolioPopService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Records the Reusable scope, so a component may cache and share what get() returns, without
 * promising a single instance.
 */
@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class PositionStatisticsUpdater2_Factory implements Factory<PositionStatisticsUpdater2> {
  private final Provider<PortfolioPopService> portfolioPopServiceProvider;

  private final Provider<AppSession> appSessionProvider;

  public PositionStatisticsUpdater2_Factory(
      Provider<PortfolioPopService> portfolioPopServiceProvider,
      Provider<AppSession> appSessionProvider) {
    this.portfolioPopServiceProvider = portfolioPopServiceProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public PositionStatisticsUpdater2 get() {
    // Nothing is cached here; any reuse depends on the providers or the enclosing component.
    return newInstance(portfolioPopServiceProvider.get(), appSessionProvider.get());
  }

  public static PositionStatisticsUpdater2_Factory create(
      Provider<PortfolioPopService> portfolioPopServiceProvider,
      Provider<AppSession> appSessionProvider) {
    return new PositionStatisticsUpdater2_Factory(portfolioPopServiceProvider, appSessionProvider);
  }

  public static PositionStatisticsUpdater2 newInstance(PortfolioPopService portfolioPopService,
      AppSession appSession) {
    return new PositionStatisticsUpdater2(portfolioPopService, appSession);
  }
}
