/*
 * Dagger factory for OrderEntryOptionChainState. It holds one provider per constructor argument,
 * and each get() pulls a fresh value from every provider and passes them to the constructor in the
 * order run loop, loading state, app session. create wraps given providers in a new factory, and
 * newInstance builds the state directly from ready values.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class OrderEntryOptionChainState_Factory implements Factory<OrderEntryOptionChainState> {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<OrderEntryLoadingState> loadingStateProvider;

  private final Provider<AppSession> appSessionProvider;

  public OrderEntryOptionChainState_Factory(Provider<RunLoop> runLoopProvider,
      Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<AppSession> appSessionProvider) {
    this.runLoopProvider = runLoopProvider;
    this.loadingStateProvider = loadingStateProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public OrderEntryOptionChainState get() {
    return newInstance(runLoopProvider.get(), loadingStateProvider.get(), appSessionProvider.get());
  }

  public static OrderEntryOptionChainState_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<AppSession> appSessionProvider) {
    return new OrderEntryOptionChainState_Factory(runLoopProvider, loadingStateProvider, appSessionProvider);
  }

  /**
   * Direct construction path with no providers involved; arguments go straight to the constructor.
   */
  public static OrderEntryOptionChainState newInstance(RunLoop runLoop,
      OrderEntryLoadingState loadingState, AppSession appSession) {
    return new OrderEntryOptionChainState(runLoop, loadingState, appSession);
  }
}
