// Stands in for the brokerage server's watchlist endpoints: the user's watchlists are kept in
// memory instead of on the server.
package com.cylania.stubs.service;

import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.service.WatchlistService;
import com.cylania.trade.model.Account;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a copy of each saved watchlist by name, as a server would, so later changes to the caller's
 * lists reach it only through update; a copy keeps the list's read-only flag. Watchlists belong to
 * the user, so the account is not used.
 */
public class InMemoryWatchlistService implements WatchlistService {

    private final Map<String, Watchlist> stored = new LinkedHashMap<>();
    private int nextId = 1;

    @Override
    public Watchlists getWatchlists(Account account) {
        Watchlists watchlists = new Watchlists();
        for (Watchlist watchlist : stored.values()) {
            watchlists.add(copy(watchlist));
        }
        watchlists.setLoaded();
        return watchlists;
    }

    @Override
    public Watchlist createWatchlist(Account account, Watchlist parent) {
        if (stored.containsKey(parent.getName())) {
            parent.setErrorMessage("Watchlist " + parent.getName() + " exists");
            return parent;
        }
        parent.setId(nextId++);
        stored.put(parent.getName(), copy(parent));
        parent.setLoaded();
        return parent;
    }

    @Override
    public Watchlist updateWatchlist(Account account, Watchlist watchlist) {
        stored.put(watchlist.getName(), copy(watchlist));
        watchlist.setLoaded();
        return watchlist;
    }

    @Override
    public Watchlist deleteWatchlist(Account account, Watchlists root, Watchlist watchlist) {
        if (null == stored.remove(watchlist.getName())) {
            watchlist.setErrorMessage("No watchlist " + watchlist.getName());
            return watchlist;
        }
        watchlist.setLoaded();
        return watchlist;
    }

    private static Watchlist copy(Watchlist watchlist) {
        Watchlist copy = new Watchlist(watchlist.isReadOnly());
        copy.setName(watchlist.getName());
        copy.setId(watchlist.getId());
        copy.addAll(watchlist);
        return copy;
    }
}
