/*
 * Implements AggregatedDomOrderFactory by forwarding each call to an AggregatedDomOrder_Factory,
 * which adds the RunLoop. create wraps one implementation instance in a Provider, so every lookup
 * returns that same factory object.
 */
package com.cylania.trade.model.orderbook;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class AggregatedDomOrderFactory_Impl implements AggregatedDomOrderFactory {
  private final AggregatedDomOrder_Factory delegateFactory;

  AggregatedDomOrderFactory_Impl(AggregatedDomOrder_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AggregatedDomOrder createAggregatedDomOrder(DomOrder domOrder) {
    // The caller supplies only the DomOrder; the delegate adds the RunLoop.
    return delegateFactory.get(domOrder);
  }

  public static Provider<AggregatedDomOrderFactory> create(
      AggregatedDomOrder_Factory delegateFactory) {
    return InstanceFactory.create(new AggregatedDomOrderFactory_Impl(delegateFactory));
  }
}
