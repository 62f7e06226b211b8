/*
 * Builds EquitiesOvernightTradingSessionsManager instances for Dagger from three providers: the
 * run loop, the equity store and the selected-security manager. Each get resolves the providers
 * and constructs a new manager, and the static methods let callers create the factory or the
 * manager directly.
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
 * Records the Reusable scope for the component. The factory itself keeps no instance between
 * calls.
 */
@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class EquitiesOvernightTradingSessionsManager_Factory implements Factory<EquitiesOvernightTradingSessionsManager> {
  /**
   * Each provider is held, not its value, so nothing is resolved until get runs.
   */
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<EquityInstrumentStore> equityInstrumentStoreProvider;

  private final Provider<SelectedSecurityManager> selectedSecurityManagerProvider;

  public EquitiesOvernightTradingSessionsManager_Factory(Provider<RunLoop> runLoopProvider,
      Provider<EquityInstrumentStore> equityInstrumentStoreProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider) {
    this.runLoopProvider = runLoopProvider;
    this.equityInstrumentStoreProvider = equityInstrumentStoreProvider;
    this.selectedSecurityManagerProvider = selectedSecurityManagerProvider;
  }

  @Override
  public EquitiesOvernightTradingSessionsManager get() {
    // Every call asks each provider again and constructs a new manager. Whether those dependencies
    // are shared depends on how the providers are bound.
    return newInstance(runLoopProvider.get(), equityInstrumentStoreProvider.get(), selectedSecurityManagerProvider.get());
  }

  public static EquitiesOvernightTradingSessionsManager_Factory create(
      Provider<RunLoop> runLoopProvider,
      Provider<EquityInstrumentStore> equityInstrumentStoreProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider) {
    return new EquitiesOvernightTradingSessionsManager_Factory(runLoopProvider, equityInstrumentStoreProvider, selectedSecurityManagerProvider);
  }

  /**
   * Takes the dependencies directly and skips the providers, matching the manager's injected
   * constructor.
   */
  public static EquitiesOvernightTradingSessionsManager newInstance(RunLoop runLoop,
      EquityInstrumentStore equityInstrumentStore, SelectedSecurityManager selectedSecurityManager) {
    return new EquitiesOvernightTradingSessionsManager(runLoop, equityInstrumentStore, selectedSecurityManager);
  }
}
