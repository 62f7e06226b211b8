/*
 * Dagger factory that builds a PositionClosingService from providers of OrderEntryMutatorService
 * and OrderEntryPreferenceHelper. Each get call takes one instance from each provider and passes
 * them to newInstance in the constructor's parameter order. create and newInstance are static
 * entry points for wiring without constructing the factory by hand.
 */
package com.cylania.trade.service;

import com.cylania.orderEntry.service.OrderEntryMutatorService;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PositionClosingService_Factory
    implements Factory<PositionClosingService> {
  /**
   * Providers are stored rather than instances, so both dependencies are resolved only when get
   * runs, once per call.
   */
  private final Provider<OrderEntryMutatorService> orderEntryMutatorServiceProvider;

  private final Provider<OrderEntryPreferenceHelper> preferenceHelperProvider;

  public PositionClosingService_Factory(
      Provider<OrderEntryMutatorService> orderEntryMutatorServiceProvider,
      Provider<OrderEntryPreferenceHelper> preferenceHelperProvider) {
    this.orderEntryMutatorServiceProvider = orderEntryMutatorServiceProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public PositionClosingService get() {
    return newInstance(
        orderEntryMutatorServiceProvider.get(),
        preferenceHelperProvider.get()
    );
  }

  public static PositionClosingService_Factory create(
      Provider<OrderEntryMutatorService> orderEntryMutatorServiceProvider,
      Provider<OrderEntryPreferenceHelper> preferenceHelperProvider) {
    return new PositionClosingService_Factory(orderEntryMutatorServiceProvider,preferenceHelperProvider);
  }

  public static PositionClosingService newInstance(
      OrderEntryMutatorService orderEntryMutatorService, OrderEntryPreferenceHelper preferenceHelper) {
    return new PositionClosingService(orderEntryMutatorService, preferenceHelper);
  }
}
