/*
 * Builds OrderEntryReadinessManager instances for Dagger from four providers, one per constructor
 * argument. The factory only stores the providers; each get call asks every provider for a value
 * and passes them to newInstance, which calls the constructor. This class does no caching itself,
 * so each get runs the constructor again, including its initial readiness update and updater
 * registration.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.permission.EquitiesOvernightTradingSessionsManager;
import com.cylania.permission.OptionsTradingSessionsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class OrderEntryReadinessManager_Factory implements Factory<OrderEntryReadinessManager> {
  private final Provider<OrderEntryLoadingState> loadingStateProvider;

  private final Provider<EquitiesOvernightTradingSessionsManager> overnightPermissionsProvider;

  private final Provider<OptionsTradingSessionsManager> optionsSessionsProvider;

  private final Provider<RunLoop> runLoopProvider;

  public OrderEntryReadinessManager_Factory(
      Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<EquitiesOvernightTradingSessionsManager> overnightPermissionsProvider,
      Provider<OptionsTradingSessionsManager> optionsSessionsProvider,
      Provider<RunLoop> runLoopProvider) {
    this.loadingStateProvider = loadingStateProvider;
    this.overnightPermissionsProvider = overnightPermissionsProvider;
    this.optionsSessionsProvider = optionsSessionsProvider;
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public OrderEntryReadinessManager get() {
    // Argument order must match the constructor: loading state, overnight permissions, options
    // sessions, run loop.
    return newInstance(loadingStateProvider.get(), overnightPermissionsProvider.get(), optionsSessionsProvider.get(), runLoopProvider.get());
  }

  /**
   * Only wraps the providers without calling them, so no manager is built until get is invoked.
   */
  public static OrderEntryReadinessManager_Factory create(
      Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<EquitiesOvernightTradingSessionsManager> overnightPermissionsProvider,
      Provider<OptionsTradingSessionsManager> optionsSessionsProvider,
      Provider<RunLoop> runLoopProvider) {
    return new OrderEntryReadinessManager_Factory(loadingStateProvider, overnightPermissionsProvider, optionsSessionsProvider, runLoopProvider);
  }

  /**
   * Calls the constructor directly with no providers, so callers must supply all four dependencies
   * themselves.
   */
  public static OrderEntryReadinessManager newInstance(OrderEntryLoadingState loadingState,
      EquitiesOvernightTradingSessionsManager overnightPermissions,
      OptionsTradingSessionsManager optionsSessions, RunLoop runLoop) {
    return new OrderEntryReadinessManager(loadingState, overnightPermissions, optionsSessions, runLoop);
  }
}
