/*
 * Dagger factory for ChartSupportPreferencesPlugin. It keeps a provider of the session supplier,
 * takes a supplier from it each time get is called, and constructs the plugin through newInstance.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class ChartSupportPreferencesPlugin_Factory implements Factory<ChartSupportPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> sessionSupplierProvider;

  public ChartSupportPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    this.sessionSupplierProvider = sessionSupplierProvider;
  }

  @Override
  public ChartSupportPreferencesPlugin get() {
    return newInstance(sessionSupplierProvider.get());
  }

  /**
   * Static entry point that wraps a provider in a new factory instance.
   */
  public static ChartSupportPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    return new ChartSupportPreferencesPlugin_Factory(sessionSupplierProvider);
  }

  /**
   * Builds a plugin straight from a supplier; get uses this same path.
   */
  public static ChartSupportPreferencesPlugin newInstance(Supplier<AppSession> sessionSupplier) {
    return new ChartSupportPreferencesPlugin(sessionSupplier);
  }
}
