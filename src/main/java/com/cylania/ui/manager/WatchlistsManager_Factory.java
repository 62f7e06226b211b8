/*
 * Dagger Factory for WatchlistsManager that holds one Provider per argument of the injecting
 * constructor. On each get() it reads all four providers and passes their values through
 * newInstance(). create() and newInstance() are static entry points that build the factory or the
 * manager directly.
 */
package com.cylania.ui.manager;

import com.cylania.service.WatchlistService;
import com.cylania.trade.model.TradeSession;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class WatchlistsManager_Factory implements Factory<WatchlistsManager> {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<SelectedAccountsManager> selectedAccountsManagerProvider;

  private final Provider<WatchlistService> watchlistServiceProvider;

  public WatchlistsManager_Factory(Provider<RunLoop> runLoopProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<SelectedAccountsManager> selectedAccountsManagerProvider,
      Provider<WatchlistService> watchlistServiceProvider) {
    this.runLoopProvider = runLoopProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.selectedAccountsManagerProvider = selectedAccountsManagerProvider;
    this.watchlistServiceProvider = watchlistServiceProvider;
  }

  @Override
  public WatchlistsManager get() {
    // Providers are read on every call and this factory caches nothing, so each get() builds a new
    // WatchlistsManager.
    return newInstance(runLoopProvider.get(), tradeSessionProvider.get(), selectedAccountsManagerProvider.get(), watchlistServiceProvider.get());
  }

  public static WatchlistsManager_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<SelectedAccountsManager> selectedAccountsManagerProvider,
      Provider<WatchlistService> watchlistServiceProvider) {
    return new WatchlistsManager_Factory(runLoopProvider, tradeSessionProvider, selectedAccountsManagerProvider, watchlistServiceProvider);
  }

  public static WatchlistsManager newInstance(RunLoop runLoop, TradeSession tradeSession,
      SelectedAccountsManager selectedAccountsManager, WatchlistService watchlistService) {
    // Uses the public constructor, which builds the MultiAccountPositionWatchlist from the
    // selected accounts manager and the run loop.
    return new WatchlistsManager(runLoop, tradeSession, selectedAccountsManager, watchlistService);
  }
}
