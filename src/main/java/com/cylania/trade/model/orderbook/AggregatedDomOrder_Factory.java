/*
 * Builds AggregatedDomOrder instances by pairing the caller's DomOrder with a RunLoop taken from
 * the provider. get reads the provider on each call. newInstance takes both arguments directly,
 * and create just wraps a provider.
 */
package com.cylania.trade.model.orderbook;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AggregatedDomOrder_Factory {
  private final Provider<RunLoop> runLoopProvider;

  public AggregatedDomOrder_Factory(Provider<RunLoop> runLoopProvider) {
    this.runLoopProvider = runLoopProvider;
  }

  public AggregatedDomOrder get(DomOrder domOrder) {
    // Calls the provider for each order built, so whether orders share one RunLoop depends on how
    // it is bound.
    return newInstance(domOrder, runLoopProvider.get());
  }

  public static AggregatedDomOrder_Factory create(Provider<RunLoop> runLoopProvider) {
    return new AggregatedDomOrder_Factory(runLoopProvider);
  }

  public static AggregatedDomOrder newInstance(DomOrder domOrder, RunLoop runLoop) {
    return new AggregatedDomOrder(domOrder, runLoop);
  }
}
