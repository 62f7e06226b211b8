/*
 * Dagger Factory for PairsTradingPreferencesPlugin. It holds one Provider per constructor
 * argument, and on each get it asks every provider for a value and builds a new plugin from them.
 * The static create wraps providers in a factory, and newInstance builds a plugin straight from
 * ready values.
 */
package com.cylania.preference.trading;

import com.cylania.json.JsonBuilderFactory;
import com.cylania.net.AppSession;
import com.cylania.net.JsonResponseConverter;

import dagger.internal.Factory;

import java.util.function.Supplier;

import javax.inject.Provider;

public final class PairsTradingPreferencesPlugin_Factory implements Factory<PairsTradingPreferencesPlugin> {
  private final Provider<Supplier<AppSession>> appSessionSupplierProvider;

  private final Provider<JsonResponseConverter> jsonResponseConverterProvider;

  private final Provider<JsonBuilderFactory> jsonBuilderFactoryProvider;

  public PairsTradingPreferencesPlugin_Factory(
      Provider<Supplier<AppSession>> appSessionSupplierProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider,
      Provider<JsonBuilderFactory> jsonBuilderFactoryProvider) {
    this.appSessionSupplierProvider = appSessionSupplierProvider;
    this.jsonResponseConverterProvider = jsonResponseConverterProvider;
    this.jsonBuilderFactoryProvider = jsonBuilderFactoryProvider;
  }

  @Override
  public PairsTradingPreferencesPlugin get() {
    // Each call pulls current values from the providers and returns a new plugin. The providers
    // are read left to right, in constructor argument order.
    return newInstance(appSessionSupplierProvider.get(), jsonResponseConverterProvider.get(), jsonBuilderFactoryProvider.get());
  }

  public static PairsTradingPreferencesPlugin_Factory create(
      Provider<Supplier<AppSession>> appSessionSupplierProvider,
      Provider<JsonResponseConverter> jsonResponseConverterProvider,
      Provider<JsonBuilderFactory> jsonBuilderFactoryProvider) {
    return new PairsTradingPreferencesPlugin_Factory(appSessionSupplierProvider, jsonResponseConverterProvider, jsonBuilderFactoryProvider);
  }

  /**
   * Skips the providers, so callers that already hold the three values can build a plugin
   * directly.
   */
  public static PairsTradingPreferencesPlugin newInstance(Supplier<AppSession> appSessionSupplier,
      JsonResponseConverter jsonResponseConverter, JsonBuilderFactory jsonBuilderFactory) {
    return new PairsTradingPreferencesPlugin(appSessionSupplier, jsonResponseConverter, jsonBuilderFactory);
  }
}
