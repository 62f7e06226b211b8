/*
 * Supplies PreferenceManager instances for Dagger from four providers: each get() pulls an
 * AsyncTaskService, a PreferenceService, the plugin set and a DoughLoggerFactory and passes them
 * to the constructor through newInstance. Because the PreferenceManager constructor checks
 * namespace keys, get() throws IllegalStateException when two plugins share a namespace.
 */
package com.cylania.preference;

import com.cylania.util.AsyncTaskService;
import com.cylania.util.DoughLoggerFactory;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class PreferenceManager_Factory implements Factory<PreferenceManager> {
  private final Provider<AsyncTaskService> asyncTaskServiceProvider;

  private final Provider<PreferenceService> preferenceServiceProvider;

  private final Provider<Set<PreferenceNamespacePlugin>> pluginsProvider;

  private final Provider<DoughLoggerFactory> loggerFactoryProvider;

  public PreferenceManager_Factory(Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<PreferenceService> preferenceServiceProvider,
      Provider<Set<PreferenceNamespacePlugin>> pluginsProvider,
      Provider<DoughLoggerFactory> loggerFactoryProvider) {
    this.asyncTaskServiceProvider = asyncTaskServiceProvider;
    this.preferenceServiceProvider = preferenceServiceProvider;
    this.pluginsProvider = pluginsProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  @Override
  public PreferenceManager get() {
    // Each call constructs a new manager with dependencies freshly fetched from the providers.
    return newInstance(asyncTaskServiceProvider.get(), preferenceServiceProvider.get(), pluginsProvider.get(), loggerFactoryProvider.get());
  }

  public static PreferenceManager_Factory create(
      Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<PreferenceService> preferenceServiceProvider,
      Provider<Set<PreferenceNamespacePlugin>> pluginsProvider,
      Provider<DoughLoggerFactory> loggerFactoryProvider) {
    // Static entry point equivalent to the constructor, taking the same four providers.
    return new PreferenceManager_Factory(asyncTaskServiceProvider, preferenceServiceProvider, pluginsProvider, loggerFactoryProvider);
  }

  public static PreferenceManager newInstance(AsyncTaskService asyncTaskService,
      PreferenceService preferenceService, Set<PreferenceNamespacePlugin> plugins,
      DoughLoggerFactory loggerFactory) {
    // Builds a manager directly from already resolved dependencies, bypassing the providers.
    return new PreferenceManager(asyncTaskService, preferenceService, plugins, loggerFactory);
  }
}
