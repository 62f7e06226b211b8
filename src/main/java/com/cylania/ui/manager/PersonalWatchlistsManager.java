/*
 * Default operations for creating, cloning, deleting and editing personal watchlists on top of
 * three accessors: the trade session, the watchlist service and the loaded Watchlists. The create
 * overloads build a Watchlist and funnel into createWatchlist(Watchlist). Every edit goes through
 * updateWatchlist and sends the current account with the list. Null and read-only watchlists are
 * refused through checkIfInValidWatchlist. New lists join the local collection only after their
 * request completes as loaded. Create puts them in sorted position, and clone appends them at the
 * end.
 */
package com.cylania.ui.manager;

import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.service.WatchlistService;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.util.RequestState;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jsinterop.annotations.JsMethod;

import tasty.common.util.CollectionUtil;

public interface PersonalWatchlistsManager {

    /**
     * Shared error text returned whenever an edit targets a null or read-only watchlist.
     */
    String INVALID_WATCHLIST_MESSAGE = "Cannot change a readonly watchlist";

    default Watchlist createWatchlist(String watchlistName, Security security) {
        Watchlist newWatchlist = new Watchlist();
        newWatchlist.setName(watchlistName);
        newWatchlist.add(security);
        return createWatchlist(newWatchlist);
    }

    @JsMethod
    default Watchlist createWatchlist(String watchlistName, Security... securities) {
        return createWatchlist(watchlistName, Arrays.asList(securities));
    }

    default Watchlist createWatchlist(String watchlistName, Collection<Security> securities) {
        Watchlist newWatchlist = new Watchlist();
        newWatchlist.setName(watchlistName);
        newWatchlist.addAll(securities);
        return createWatchlist(newWatchlist);
    }

    default Watchlist createWatchlist(Watchlist newWatchlist) {
        if (checkIfInValidWatchlist(newWatchlist)) {
            throw new IllegalArgumentException("Watchlist not valid");
        }
        // The Watchlist object is itself the request state, which is why the completion listener
        // is attached to newWatchlist.
        getWatchlistService().createWatchlist(getTradeSession().getCurrentAccount(), newWatchlist);
        newWatchlist.addCompleteListener(state -> {
            // The list joins the local collection only if the server create succeeds, and it is
            // inserted at its sorted position.
            if (state.isLoaded()) {
                Watchlists watchlists = getWatchlists();
                final int insertionPoint = getWatchlistInsertionPoint(newWatchlist, watchlists);
                watchlists.add(insertionPoint, newWatchlist);
            }
        });
        return newWatchlist;
    }
    /**
     * Assumes watchlists is already sorted by Watchlist's natural order. A miss returns
     * -(insertion point) - 1. For example, -3 gives index 2, and a hit returns the match's own
     * index, so a duplicate goes in just before it.
     */
    static int getWatchlistInsertionPoint(Watchlist newWatchlist, Watchlists watchlists) {
        int setAt = Collections.binarySearch(watchlists, newWatchlist);
        return setAt < 0 ? -setAt - 1 : setAt;
    }

    @JsMethod
    default Watchlist cloneWatchList(Watchlist watchlist, String name) {
        // Returns null if there is no source or the name is already taken. Unlike create, a clone
        // is appended at the end once it loads, not sorted in.
        if (null == watchlist || getWatchlists().containsKey(name)) {
            return null;
        }
        Watchlist newWatchlist = new Watchlist();
        newWatchlist.setName(name);
        newWatchlist.addAll(watchlist);
        getWatchlistService().createWatchlist(getTradeSession().getCurrentAccount(), newWatchlist);
        newWatchlist.addCompleteListener(state -> {
            if (state.isLoaded()) {
                getWatchlists().add(newWatchlist);
            }
        });
        return newWatchlist;
    }

    @JsMethod
    default Watchlist deleteWatchlist(Watchlist watchlist) {
        // Null or read-only lists return null, rather than an error state.
        if (checkIfInValidWatchlist(watchlist)) {
            return null;
        }
        final Watchlists watchlists = getWatchlists();
        if (watchlists.contains(watchlist)) {
            final Watchlist deleteWatchlist = getWatchlistService().deleteWatchlist(getTradeSession().getCurrentAccount(), watchlists, watchlist);
            // This listener removes the list on completion without checking the request state.
            deleteWatchlist.addCompleteListener(state -> watchlists.remove(deleteWatchlist));
            return deleteWatchlist;
        }
        // A list that is not in the local collection is not sent to the service; the error is
        // recorded on the given watchlist and that same object is returned.
        watchlist.setErrorMessage("Watchlist unavailable for deletion");
        return watchlist;
    }

    @JsMethod
    default RequestState addSecurityToWatchlist(Security security, Watchlist watchlist) {
        if (null == security) {
            return RequestState.error("Symbol is missing");
        }
        if (checkIfInValidWatchlist(watchlist)) {
            return RequestState.error(INVALID_WATCHLIST_MESSAGE);
        }
        // add returns false for a security already present, and then no update request is sent.
        if (watchlist.add(security)) {
            return updateWatchlist(watchlist);
        } else {
            return RequestState.error("Symbol already in Watchlist");
        }
    }

    default RequestState addSecuritiesToWatchlist(List<Security> securities, Watchlist watchlist) {
        if (CollectionUtil.isEmpty(securities)) {
            return RequestState.error("Securities missing");
        }
        if (checkIfInValidWatchlist(watchlist)) {
            return RequestState.error(INVALID_WATCHLIST_MESSAGE);
        }
        // The result of addAll is not checked, so an update is sent even if nothing new was added.
        watchlist.addAll(securities);
        return updateWatchlist(watchlist);
    }

    default RequestState moveSecurityInWatchlistByIndex(Watchlist watchlist, int sourceIndex, int dropIndex) {
        if (checkIfInValidWatchlist(watchlist)) {
            return RequestState.error(INVALID_WATCHLIST_MESSAGE);
        }
        if (sourceIndex == dropIndex) {
            return RequestState.success();
        }
        // Removing first shrinks the list by one, so dropIndex is clamped to the new size. For
        // example, with size 5, source 1 and drop 7, the security is removed, the size becomes 4
        // and it is appended at index 4.
        final Security security = watchlist.remove(sourceIndex);
        dropIndex = Math.min(dropIndex, watchlist.size());
        watchlist.add(dropIndex, security);
        return updateWatchlist(watchlist);
    }

    @JsMethod
    default RequestState removeSecurityFromWatchlist(Security security, Watchlist watchlist) {
        if (null == security) {
            return RequestState.error("Symbol is missing");
        }
        if (checkIfInValidWatchlist(watchlist)) {
            return RequestState.error(INVALID_WATCHLIST_MESSAGE);
        }
        boolean remove = watchlist.remove(security);
        // For futures, a miss on the full contract falls back to the root-only form of the same
        // root symbol.
        if (!remove && security.getAssetType().isFutures()) {
            remove = watchlist.remove(FuturesSecurity.rootOnly(security.getRootSymbol()));
        }
        if (remove) {
            return updateWatchlist(watchlist);
        } else {
            return RequestState.error("Symbol not found in Watchlist");
        }
    }

    default RequestState updateWatchlist(Watchlist watchlist) {
        if (checkIfInValidWatchlist(watchlist)) {
            return RequestState.error(INVALID_WATCHLIST_MESSAGE);
        }
        // The RequestState returned by the service is handed straight back to the caller.
        return getWatchlistService().updateWatchlist(getTradeSession().getCurrentAccount(), watchlist);
    }

    default boolean checkIfInValidWatchlist(Watchlist watchlist) {
        // Null counts as invalid too, so callers need no separate null check.
        return watchlist == null || watchlist.isReadOnly();
    }

    default boolean doesPersonalWatchlistExist(String watchlistName) {
        return getWatchlists().containsKey(watchlistName);
    }

    TradeSession getTradeSession();

    WatchlistService getWatchlistService();

    Watchlists getWatchlists();

    void tearDown();
}
