/*
 * Builds OrderEntryViewPreferencesPlugin instances for dependency injection from a provider of the
 * session supplier, either through get on a factory made by create or directly through
 * newInstance.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class OrderEntryViewPreferencesPlugin_Factory implements Factory<OrderEntryViewPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> sessionSupplierProvider;

  public OrderEntryViewPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    this.sessionSupplierProvider = sessionSupplierProvider;
  }

  /**
   * Asks the provider for a supplier on each call and returns a new plugin each time.
   */
  @Override
  public OrderEntryViewPreferencesPlugin get() {
    return newInstance(sessionSupplierProvider.get());
  }

  public static OrderEntryViewPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    return new OrderEntryViewPreferencesPlugin_Factory(sessionSupplierProvider);
  }

  /**
   * Builds a plugin straight from a supplier, skipping the provider.
   */
  public static OrderEntryViewPreferencesPlugin newInstance(
      Supplier<AppSession> sessionSupplier) {
    return new OrderEntryViewPreferencesPlugin(sessionSupplier);
  }
}
