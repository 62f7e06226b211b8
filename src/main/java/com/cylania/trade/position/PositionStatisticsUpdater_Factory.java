/*
 * Builds PositionStatisticsUpdater objects for Dagger injection. The factory holds two providers.
 * On each get() call it takes a PortfolioPopService and an AsyncTaskService from them and passes
 * both to the updater's constructor. create() wraps the providers, and newInstance() builds from
 * services the caller has already resolved.
 */
package com.cylania.trade.position;

import com.cylania.pop.PortfolioPopService;
import com.cylania.util.AsyncTaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PositionStatisticsUpdater_Factory implements Factory<PositionStatisticsUpdater> {
  private final Provider<PortfolioPopService> portfolioPopServiceProvider;

  private final Provider<AsyncTaskService> asyncTaskServiceProvider;

  public PositionStatisticsUpdater_Factory(
      Provider<PortfolioPopService> portfolioPopServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider) {
    this.portfolioPopServiceProvider = portfolioPopServiceProvider;
    this.asyncTaskServiceProvider = asyncTaskServiceProvider;
  }

  @Override
  public PositionStatisticsUpdater get() {
    // Providers are asked on every call rather than once at construction, so which dependency
    // instances each updater receives depends on the providers' scoping.
    return newInstance(portfolioPopServiceProvider.get(), asyncTaskServiceProvider.get());
  }

  public static PositionStatisticsUpdater_Factory create(
      Provider<PortfolioPopService> portfolioPopServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider) {
    return new PositionStatisticsUpdater_Factory(portfolioPopServiceProvider, asyncTaskServiceProvider);
  }

  /**
   * Used by get(); callers that already hold both services can also build an updater without
   * providers.
   */
  public static PositionStatisticsUpdater newInstance(PortfolioPopService portfolioPopService,
      AsyncTaskService asyncTaskService) {
    return new PositionStatisticsUpdater(portfolioPopService, asyncTaskService);
  }
}
