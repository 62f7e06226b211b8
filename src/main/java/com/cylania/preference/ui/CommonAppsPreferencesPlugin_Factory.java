/*
 * Dagger factory for CommonAppsPreferencesPlugin. It keeps a provider of the session supplier,
 * takes a supplier from it each time get is called, and builds the plugin through newInstance.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class CommonAppsPreferencesPlugin_Factory implements Factory<CommonAppsPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> sessionSupplierProvider;

  public CommonAppsPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    this.sessionSupplierProvider = sessionSupplierProvider;
  }

  @Override
  public CommonAppsPreferencesPlugin get() {
    return newInstance(sessionSupplierProvider.get());
  }

  /**
   * Static entry point that wraps a provider in a new factory instance.
   */
  public static CommonAppsPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    return new CommonAppsPreferencesPlugin_Factory(sessionSupplierProvider);
  }

  /**
   * Builds a plugin straight from a supplier; get uses this same path.
   */
  public static CommonAppsPreferencesPlugin newInstance(Supplier<AppSession> sessionSupplier) {
    return new CommonAppsPreferencesPlugin(sessionSupplier);
  }
}
