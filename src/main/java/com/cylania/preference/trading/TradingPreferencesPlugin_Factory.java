/*
 * Dagger Factory for TradingPreferencesPlugin, holding the one Provider the plugin's constructor
 * needs. Each get builds a new plugin from that provider's current value.
 */
package com.cylania.preference.trading;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class TradingPreferencesPlugin_Factory implements Factory<TradingPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> appSessionSupplierProvider;

  public TradingPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> appSessionSupplierProvider) {
    this.appSessionSupplierProvider = appSessionSupplierProvider;
  }

  @Override
  public TradingPreferencesPlugin get() {
    return newInstance(appSessionSupplierProvider.get());
  }

  public static TradingPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> appSessionSupplierProvider) {
    return new TradingPreferencesPlugin_Factory(appSessionSupplierProvider);
  }

  /**
   * Builds a plugin from a ready supplier without going through any Provider.
   */
  public static TradingPreferencesPlugin newInstance(Supplier<AppSession> appSessionSupplier) {
    return new TradingPreferencesPlugin(appSessionSupplier);
  }
}
