/*
 * Wraps another WatchlistService and keeps one Watchlists per account, so repeat reads are served
 * from memory until clearCache empties the map.
 */
package com.cylania.service;

import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.trade.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * a naive cache for watchlists per account, only emptied through clearCache()
 */
public class CachingWatchlistService implements WatchlistService {

	private final WatchlistService delegate;
	private final Map<Account, Watchlists> cache = new HashMap<>(5);

	public CachingWatchlistService(WatchlistService delegate) {this.delegate = delegate;}

	@Override
	public Watchlists getWatchlists(Account account) {
		// A null from the delegate is stored too, but it still reads as a miss, so such accounts
		// go to the delegate on every call.
		Watchlists watchlists = cache.get(account);
		if (null == watchlists) {
			watchlists = delegate.getWatchlists(account);
			cache.put(account, watchlists);
		}
		return watchlists;
	}

	/**
	 * Writes pass straight through and leave the map alone, so a cached Watchlists stays as first
	 * fetched until clearCache runs.
	 */
	@Override
	public Watchlist createWatchlist(Account account, Watchlist watchlist) {
		return delegate.createWatchlist(account, watchlist);
	}

	@Override
	public Watchlist updateWatchlist(Account account, Watchlist watchlist) {
		return delegate.updateWatchlist(account, watchlist);
	}

	@Override
	public Watchlist deleteWatchlist(Account account, Watchlists watchlists, Watchlist deleteMe) {
		return delegate.deleteWatchlist(account, watchlists, deleteMe);
	}

	public void clearCache() {
		cache.clear();
	}
}
