/*
 * Dagger factory producing SelectedAccountsManager instances from a trade session provider. get
 * reads the provider once per call and newInstance runs the constructor, which registers observers
 * on that session.
 */
package com.cylania.ui.manager;

import com.cylania.trade.model.TradeSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectedAccountsManager_Factory implements Factory<SelectedAccountsManager> {
  private final Provider<TradeSession> tradeSessionProvider;

  public SelectedAccountsManager_Factory(Provider<TradeSession> tradeSessionProvider) {
    this.tradeSessionProvider = tradeSessionProvider;
  }

  @Override
  public SelectedAccountsManager get() {
    // Builds a new manager on every call.
    return newInstance(tradeSessionProvider.get());
  }

  public static SelectedAccountsManager_Factory create(
      Provider<TradeSession> tradeSessionProvider) {
    return new SelectedAccountsManager_Factory(tradeSessionProvider);
  }

  public static SelectedAccountsManager newInstance(TradeSession tradeSession) {
    return new SelectedAccountsManager(tradeSession);
  }
}
