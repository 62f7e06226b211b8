/*
 * Dagger factory that builds an OrderTypesCalculator, taking a BrokerDetails from the held
 * provider on each get call.
 */
package com.cylania.trade.service;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderTypesCalculator_Factory
    implements Factory<OrderTypesCalculator> {
  private final Provider<BrokerDetails> brokerDetailsProvider;

  public OrderTypesCalculator_Factory(Provider<BrokerDetails> brokerDetailsProvider) {
    this.brokerDetailsProvider = brokerDetailsProvider;
  }

  @Override
  public OrderTypesCalculator get() {
    return newInstance(brokerDetailsProvider.get());
  }

  public static OrderTypesCalculator_Factory create(
      Provider<BrokerDetails> brokerDetailsProvider) {
    return new OrderTypesCalculator_Factory(brokerDetailsProvider);
  }

  /**
   * Static builder usable without a factory instance; get delegates here.
   */
  public static OrderTypesCalculator newInstance(BrokerDetails brokerDetails) {
    return new OrderTypesCalculator(brokerDetails);
  }
}
