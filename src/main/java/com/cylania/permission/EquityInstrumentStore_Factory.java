/*
 * Builds EquityInstrumentStore instances for Dagger from a provider of EquitiesService. get
 * resolves the provider on each call, and the static methods create the factory or the store
 * directly.
 */
package com.cylania.permission;

import com.cylania.service.EquitiesService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class EquityInstrumentStore_Factory implements Factory<EquityInstrumentStore> {
  private final Provider<EquitiesService> equitiesServiceProvider;

  public EquityInstrumentStore_Factory(Provider<EquitiesService> equitiesServiceProvider) {
    this.equitiesServiceProvider = equitiesServiceProvider;
  }

  @Override
  public EquityInstrumentStore get() {
    // Constructs a new store on each call, so separate calls do not share a cache unless the
    // component reuses an instance.
    return newInstance(equitiesServiceProvider.get());
  }

  public static EquityInstrumentStore_Factory create(
      Provider<EquitiesService> equitiesServiceProvider) {
    // Wraps the given provider without resolving it.
    return new EquityInstrumentStore_Factory(equitiesServiceProvider);
  }

  public static EquityInstrumentStore newInstance(EquitiesService equitiesService) {
    return new EquityInstrumentStore(equitiesService);
  }
}
