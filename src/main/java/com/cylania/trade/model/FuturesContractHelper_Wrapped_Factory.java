/*
 * Builds FuturesContractHelper.Wrapped instances for Dagger. create wraps a service provider in a
 * factory, get() pulls a service from that provider on each call, and newInstance passes it to the
 * Wrapped constructor.
 */
package com.cylania.trade.model;

import com.cylania.trade.service.FuturesContractsService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FuturesContractHelper_Wrapped_Factory implements Factory<FuturesContractHelper.Wrapped> {
  private final Provider<FuturesContractsService> futuresContractsServiceProvider;

  public FuturesContractHelper_Wrapped_Factory(
      Provider<FuturesContractsService> futuresContractsServiceProvider) {
    this.futuresContractsServiceProvider = futuresContractsServiceProvider;
  }

  @Override
  public FuturesContractHelper.Wrapped get() {
    // Each call asks the provider again and constructs a new Wrapped around the service it
    // returns.
    return newInstance(futuresContractsServiceProvider.get());
  }

  public static FuturesContractHelper_Wrapped_Factory create(
      Provider<FuturesContractsService> futuresContractsServiceProvider) {
    return new FuturesContractHelper_Wrapped_Factory(futuresContractsServiceProvider);
  }

  public static FuturesContractHelper.Wrapped newInstance(
      FuturesContractsService futuresContractsService) {
    return new FuturesContractHelper.Wrapped(futuresContractsService);
  }
}
