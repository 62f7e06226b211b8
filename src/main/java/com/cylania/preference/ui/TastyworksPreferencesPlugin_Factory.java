/*
 * Builds TastyworksPreferencesPlugin instances for Dagger. The factory keeps a Provider of the
 * session supplier and asks it for a supplier each time get() runs. create wraps a provider in a
 * factory, and newInstance builds a plugin directly from a supplier.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class TastyworksPreferencesPlugin_Factory implements Factory<TastyworksPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> sessionSupplierProvider;

  public TastyworksPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    this.sessionSupplierProvider = sessionSupplierProvider;
  }

  @Override
  public TastyworksPreferencesPlugin get() {
    // Every call yields a new plugin, with whatever supplier the provider returns at that moment.
    return newInstance(sessionSupplierProvider.get());
  }

  public static TastyworksPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    return new TastyworksPreferencesPlugin_Factory(sessionSupplierProvider);
  }

  public static TastyworksPreferencesPlugin newInstance(Supplier<AppSession> sessionSupplier) {
    return new TastyworksPreferencesPlugin(sessionSupplier);
  }
}
