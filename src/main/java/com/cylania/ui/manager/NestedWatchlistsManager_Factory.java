/*
 * Dagger Factory that supplies NestedWatchlistsManager from five providers. get resolves every
 * provider at call time and passes the results to newInstance in constructor order. The two
 * WatchlistService providers share a type, so their position, public before personal, is what
 * keeps the two services apart. create wraps the providers in a new factory, and newInstance calls
 * the constructor directly.
 */
package com.cylania.ui.manager;

import com.cylania.service.WatchlistService;
import com.cylania.trade.model.TradeSession;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class NestedWatchlistsManager_Factory implements Factory<NestedWatchlistsManager> {
  private final Provider<TradeSession> tradeSessionProvider;

  /**
   * Must supply the service bound under "publicWatchlistService"; swapping it with the personal
   * provider would still compile but would mix the lists.
   */
  private final Provider<WatchlistService> publicWatchlistServiceProvider;

  /**
   * Must supply the service bound under "personalWatchlistService"; this is also what
   * getWatchlistService later returns.
   */
  private final Provider<WatchlistService> personalWatchlistServiceProvider;

  private final Provider<SelectedAccountsManager> selectedAccountsManagerProvider;

  private final Provider<RunLoop> runLoopProvider;

  public NestedWatchlistsManager_Factory(Provider<TradeSession> tradeSessionProvider,
      Provider<WatchlistService> publicWatchlistServiceProvider,
      Provider<WatchlistService> personalWatchlistServiceProvider,
      Provider<SelectedAccountsManager> selectedAccountsManagerProvider,
      Provider<RunLoop> runLoopProvider) {
    this.tradeSessionProvider = tradeSessionProvider;
    this.publicWatchlistServiceProvider = publicWatchlistServiceProvider;
    this.personalWatchlistServiceProvider = personalWatchlistServiceProvider;
    this.selectedAccountsManagerProvider = selectedAccountsManagerProvider;
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public NestedWatchlistsManager get() {
    // No caching happens in this class: every call resolves the providers again and builds a new
    // manager.
    return newInstance(tradeSessionProvider.get(), publicWatchlistServiceProvider.get(), personalWatchlistServiceProvider.get(), selectedAccountsManagerProvider.get(), runLoopProvider.get());
  }

  public static NestedWatchlistsManager_Factory create(Provider<TradeSession> tradeSessionProvider,
      Provider<WatchlistService> publicWatchlistServiceProvider,
      Provider<WatchlistService> personalWatchlistServiceProvider,
      Provider<SelectedAccountsManager> selectedAccountsManagerProvider,
      Provider<RunLoop> runLoopProvider) {
    return new NestedWatchlistsManager_Factory(tradeSessionProvider, publicWatchlistServiceProvider, personalWatchlistServiceProvider, selectedAccountsManagerProvider, runLoopProvider);
  }

  public static NestedWatchlistsManager newInstance(TradeSession tradeSession,
      WatchlistService publicWatchlistService, WatchlistService personalWatchlistService,
      SelectedAccountsManager selectedAccountsManager, RunLoop runLoop) {
    // Argument order mirrors the constructor's parameter order, including the public-then-personal
    // service pair.
    return new NestedWatchlistsManager(tradeSession, publicWatchlistService, personalWatchlistService, selectedAccountsManager, runLoop);
  }
}
