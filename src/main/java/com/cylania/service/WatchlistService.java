/*
 * Declares watchlist operations scoped to an account; deleting also takes the enclosing Watchlists
 * root along with the target watchlist.
 */
package com.cylania.service;

import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.trade.model.Account;

public interface WatchlistService {
  Watchlists getWatchlists(Account account);
  /**
   * By default the includeForex flag is ignored and the call goes straight to the single-argument
   * overload, so implementations must override this to honour it.
   */
  default Watchlists getWatchlists(Account account, boolean includeForex) {
    return getWatchlists(account);
  }

  Watchlist createWatchlist(Account account, Watchlist parent);
  Watchlist updateWatchlist(Account account, Watchlist watchlist);
  Watchlist deleteWatchlist(Account account, Watchlists root, Watchlist watchlist);
}
