/*
 * Builds OptionsTradingSessionsManager instances for Dagger: four providers are stored at
 * construction, and get() pulls one value from each and passes them, in constructor order, through
 * newInstance.
 */
package com.cylania.permission;

import com.cylania.ui.manager.SelectedSecurityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

/**
 * Records the manager's Reusable scope; the empty qualifier metadata means the binding has no
 * qualifier.
 */
@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class OptionsTradingSessionsManager_Factory implements Factory<OptionsTradingSessionsManager> {
  /**
   * Providers are kept unresolved so each dependency is obtained only when get() runs.
   */
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<EquityInstrumentStore> equityInstrumentStoreProvider;

  private final Provider<SelectedSecurityManager> selectedSecurityManagerProvider;

  private final Provider<FeatureFlagManager> featureFlagManagerProvider;

  public OptionsTradingSessionsManager_Factory(Provider<RunLoop> runLoopProvider,
      Provider<EquityInstrumentStore> equityInstrumentStoreProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.equityInstrumentStoreProvider = equityInstrumentStoreProvider;
    this.selectedSecurityManagerProvider = selectedSecurityManagerProvider;
    this.featureFlagManagerProvider = featureFlagManagerProvider;
  }

  @Override
  public OptionsTradingSessionsManager get() {
    // Calls every provider on each invocation, and the manager's constructor then schedules an
    // update pass and may start a fetch for the selected security, so every call carries those
    // side effects.
    return newInstance(runLoopProvider.get(), equityInstrumentStoreProvider.get(), selectedSecurityManagerProvider.get(), featureFlagManagerProvider.get());
  }

  public static OptionsTradingSessionsManager_Factory create(
      Provider<RunLoop> runLoopProvider,
      Provider<EquityInstrumentStore> equityInstrumentStoreProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider,
      Provider<FeatureFlagManager> featureFlagManagerProvider) {
    return new OptionsTradingSessionsManager_Factory(runLoopProvider, equityInstrumentStoreProvider, selectedSecurityManagerProvider, featureFlagManagerProvider);
  }

  /**
   * Builds a manager from already resolved dependencies without touching providers; get()
   * delegates here.
   */
  public static OptionsTradingSessionsManager newInstance(RunLoop runLoop,
      EquityInstrumentStore equityInstrumentStore,
      SelectedSecurityManager selectedSecurityManager, FeatureFlagManager featureFlagManager) {
    return new OptionsTradingSessionsManager(runLoop, equityInstrumentStore, selectedSecurityManager, featureFlagManager);
  }
}
