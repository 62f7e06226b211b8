/*
 * Loads the user's watchlists from WatchlistService into one shared Watchlists list and ties that
 * list to the TradeSession's login state. The first getWatchlists() call starts a request. When it
 * loads, the list's contents are replaced with the result and a multi-account positions watchlist
 * is put at index 0. The list's request state then follows the request. Later calls return the
 * same list without fetching again until the session turns invalid. That clears the list and
 * resets its state, so the next session reloads. updatePublicWatchlist() can also merge public
 * watchlists in from outside.
 */
package com.cylania.ui.manager;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.service.WatchlistService;
import com.cylania.trade.model.MultiAccountPositionWatchlist;
import com.cylania.trade.model.TradeSession;

import dagger.Reusable;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

@Reusable
public class WatchlistsManager implements TearDownable, PublicWatchlistsManager, PersonalWatchlistsManager {
    private final TradeSession tradeSession;
    private final WatchlistService watchlistService;
    private final Watchlists watchlists = new Watchlists();
    private final MultiAccountPositionWatchlist multiAccountWatchlist;

    /**
     * Fires when the session's valid flag changes. Becoming valid starts a load through
     * getWatchlists(); becoming invalid wipes all state.
     */
    private final Observer<ChangeEvent> validObserver = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            if (tradeSession.isValid()) {
                getWatchlists();
            } else {
                // force clear data so that when we login to a different account, the data is fresh.
                watchlists.clear();
                // force clear loaded state so that when we login to a different account,
                // we can reload the data.
                watchlists.resetRequestState();
                loading = false;
                // With currentRequest dropped, a request still in flight from the old session
                // ignores its own completion.
                currentRequest = null;
            }
        }
    };
    private final WeakObserver<ChangeEvent> weakValidObserver = new WeakObserver<>(validObserver);

    /**
     * Set when a request starts and not cleared when it completes, so the list is fetched only
     * once per valid session.
     */
    private boolean loading = false;
    private Watchlists currentRequest;

    @Inject
    public WatchlistsManager(RunLoop runLoop, TradeSession tradeSession, SelectedAccountsManager selectedAccountsManager, WatchlistService watchlistService) {
        // The positions watchlist is built here from the selected accounts; the package-private
        // constructor takes one directly.
        this(tradeSession, watchlistService, new MultiAccountPositionWatchlist(selectedAccountsManager, runLoop));
    }

    WatchlistsManager(TradeSession tradeSession, WatchlistService watchlistService, MultiAccountPositionWatchlist multiAccountPositionWatchlist) {
        super();

        this.tradeSession = tradeSession;
        this.watchlistService = watchlistService;
        this.multiAccountWatchlist = multiAccountPositionWatchlist;

        // Observed through the weak wrapper held in a field of this object.
        tradeSession.addObserver(TradeSession.Property.valid, weakValidObserver);
    }

    @Override
    public Watchlists getWatchlists() {
        if (!loading) {
            Watchlists remote = watchlistService.getWatchlists(null);
            currentRequest = remote;

            remote.addCompleteListener(state -> {
                // A stale completion, from a request replaced by a newer one or cleared on logout,
                // is discarded.
                if (remote != currentRequest) {
                    return;
                }
                if (state.isLoaded()) {
                    watchlists.clear();
                    // Cleared first so the result replaces the old contents rather than being
                    // appended; the positions watchlist is then added back at the front.
                    watchlists.addAll(remote);
                    addPositionsWatchlist();
                }

                // Also runs on failure, so callers see the request's final state on the shared
                // list even when no data was copied.
                watchlists.syncWithAnotherRequest(remote);
            });

            loading = true;
        }

        return watchlists;
    }

    public Watchlists getDeletableWatchlists() {
        // Builds a new list on each call, holding only the watchlists that are not read-only.
        Watchlists deletableWatchlists = new Watchlists();
        for (Watchlist watchlist : watchlists) {
            if (watchlist.isReadOnly()) {
                continue;
            }

            deletableWatchlists.add(watchlist);
        }
        return deletableWatchlists;
    }

    @Override
    public boolean doesPersonalWatchlistExist(String watchlistName) {
        // The key combines the name with a public/personal flag, so a public and a personal list
        // with the same name are separate. Calling getWatchlists() here can start the first load.
        boolean exists = getWatchlists().findByKey(Watchlist.getKeyValue(watchlistName, false)) != null;
        return exists;
    }

    @Override
    public boolean doesPublicWatchlistExist(String watchlistName) {
        boolean exists = getWatchlists().findByKey(Watchlist.getKeyValue(watchlistName, true)) != null;
        return exists;
    }

    private void addPositionsWatchlist() {
        watchlists.add(0, multiAccountWatchlist);
    }

    @Override
    public void updatePublicWatchlist(Watchlist incomingWatchlist) {
        String incomingWatchlistName = incomingWatchlist.getName();

        // An unknown public watchlist is added as read-only, which keeps it out of
        // getDeletableWatchlists().
        if (!doesPublicWatchlistExist(incomingWatchlistName)) {
            incomingWatchlist.setReadOnly(true);
            watchlists.addObject(incomingWatchlist);
            return;
        }

        Watchlist watchlistToUpdate = watchlists.findByKey(Watchlist.getKeyValue(incomingWatchlistName, true));

        // addAll brings in new items, then retainAll drops anything not in the incoming list. The
        // existing watchlist object keeps only items present in the incoming one.
        watchlistToUpdate.addAll(incomingWatchlist);
        watchlistToUpdate.retainAll(incomingWatchlist);
    }

    @Override
    public WatchlistService getWatchlistService() {
        return watchlistService;
    }

    @Override
    public TradeSession getTradeSession() {
        return tradeSession;
    }

    @Override
    public void tearDown() {
        // Clears contents only; loading and currentRequest keep their values.
        multiAccountWatchlist.tearDown();
        watchlists.clear();
    }
}
