/*
 * A Dagger Factory that builds ActiveTraderPreferencesPlugin from a provider of the session
 * supplier.
 */
package com.cylania.preference.trading;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class ActiveTraderPreferencesPlugin_Factory implements Factory<ActiveTraderPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> appSessionSupplierProvider;

  public ActiveTraderPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> appSessionSupplierProvider) {
    this.appSessionSupplierProvider = appSessionSupplierProvider;
  }

  @Override
  public ActiveTraderPreferencesPlugin get() {
    return newInstance(appSessionSupplierProvider.get());
  }

  public static ActiveTraderPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> appSessionSupplierProvider) {
    return new ActiveTraderPreferencesPlugin_Factory(appSessionSupplierProvider);
  }

  /**
   * Direct construction path that skips the provider.
   */
  public static ActiveTraderPreferencesPlugin newInstance(
      Supplier<AppSession> appSessionSupplier) {
    return new ActiveTraderPreferencesPlugin(appSessionSupplier);
  }
}
