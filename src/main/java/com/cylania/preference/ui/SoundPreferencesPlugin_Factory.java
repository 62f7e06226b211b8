/*
 * Creates SoundPreferencesPlugin instances for dependency injection from a provider of the session
 * supplier.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class SoundPreferencesPlugin_Factory implements Factory<SoundPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> sessionSupplierProvider;

  public SoundPreferencesPlugin_Factory(Provider<Supplier<AppSession>> sessionSupplierProvider) {
    this.sessionSupplierProvider = sessionSupplierProvider;
  }

  /**
   * Fetches a supplier from the provider on every call and constructs a new plugin each time.
   */
  @Override
  public SoundPreferencesPlugin get() {
    return newInstance(sessionSupplierProvider.get());
  }

  public static SoundPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> sessionSupplierProvider) {
    return new SoundPreferencesPlugin_Factory(sessionSupplierProvider);
  }

  /**
   * Builds a plugin directly from a supplier without going through a provider.
   */
  public static SoundPreferencesPlugin newInstance(Supplier<AppSession> sessionSupplier) {
    return new SoundPreferencesPlugin(sessionSupplier);
  }
}
