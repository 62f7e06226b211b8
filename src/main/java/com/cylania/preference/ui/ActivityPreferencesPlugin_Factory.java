/*
 * Dagger factory for ActivityPreferencesPlugin. It keeps a provider of the session supplier, takes
 * a supplier from that provider on each get call, and builds the plugin through newInstance.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class ActivityPreferencesPlugin_Factory implements Factory<ActivityPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> sessionSupplierProvider;

  public ActivityPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    this.sessionSupplierProvider = sessionSupplierProvider;
  }

  @Override
  public ActivityPreferencesPlugin get() {
    return newInstance(sessionSupplierProvider.get());
  }

  /**
   * Static entry point that wraps a provider in a new factory instance.
   */
  public static ActivityPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    return new ActivityPreferencesPlugin_Factory(sessionSupplierProvider);
  }

  /**
   * Builds a plugin straight from a supplier; get uses this same path.
   */
  public static ActivityPreferencesPlugin newInstance(Supplier<AppSession> sessionSupplier) {
    return new ActivityPreferencesPlugin(sessionSupplier);
  }
}
