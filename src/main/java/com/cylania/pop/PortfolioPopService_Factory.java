/*
 * Builds PortfolioPopService instances for Dagger: the factory holds a provider of
 * FuturesContractHelper.Wrapped, and each get() call pulls a helper from that provider and
 * constructs a new service through newInstance. create() and newInstance() let callers build the
 * factory or the service directly.
 */
package com.cylania.pop;

import com.cylania.trade.model.FuturesContractHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PortfolioPopService_Factory implements Factory<PortfolioPopService> {
  private final Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider;

  public PortfolioPopService_Factory(
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider) {
    this.futuresContractHelperProvider = futuresContractHelperProvider;
  }

  @Override
  public PortfolioPopService get() {
    return newInstance(futuresContractHelperProvider.get());
  }

  public static PortfolioPopService_Factory create(
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider) {
    return new PortfolioPopService_Factory(futuresContractHelperProvider);
  }

  public static PortfolioPopService newInstance(FuturesContractHelper.Wrapped futuresContractHelper) {
    return new PortfolioPopService(futuresContractHelper);
  }
}
