/*
 * Presents public and brokerage watchlists as one Watchlists result, while create, update and
 * delete go only to the brokerage service and refuse read-only lists. getWatchlists starts both
 * fetches at once and returns an empty result that two listeners fill in. The public listener
 * copies in the public lists. The brokerage listener then waits up to five seconds for the public
 * lists before adding the brokerage lists and marking the result loaded. An error from either
 * fetch is passed to the result through syncWithAnotherRequest.
 */
package com.cylania.trade.service;

import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.service.WatchlistService;
import com.cylania.trade.model.Account;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.concurrent.TimeUnit;

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;

@Reusable
public class BrokeragePublicWatchlistService implements WatchlistService
{
    /**
     * Five seconds in milliseconds: how long brokerage results wait for the public lists before
     * they are published without them.
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(5);

    private final WatchlistService publicWatchlistService;
    private final WatchlistService brokerageWatchlistService;
    private final RunLoop runLoop;

    public BrokeragePublicWatchlistService(WatchlistService publicWatchlistService,
            WatchlistService brokerageWatchlistService, RunLoop runLoop)
    {
        this.publicWatchlistService = publicWatchlistService;
        this.brokerageWatchlistService = brokerageWatchlistService;
        this.runLoop = runLoop;
    }

    @Override
    public Watchlists getWatchlists(Account account)
    {
        // Returned right away, still incomplete; it only becomes loaded through
        // BrokerageListsComplete.
        Watchlists watchlists = new Watchlists(15);

        // Public lists do not depend on the account, so null is passed.
        Watchlists publicLists = publicWatchlistService.getWatchlists(null);
        publicLists.addCompleteListener(new PublicListsComplete(watchlists, publicLists));

        Watchlists brokerageLists  = brokerageWatchlistService.getWatchlists(account);
        // The brokerage listener also gets publicLists so it can wait for them or tear them down.
        brokerageLists.addCompleteListener(new BrokerageListsComplete(watchlists, publicLists, brokerageLists));

        return watchlists;
    }

    @Override
    public Watchlist createWatchlist(Account account, Watchlist watchlist)
    {
        // Read-only lists are rejected before any request is made, so they never reach the
        // brokerage service.
        if (watchlist.isReadOnly()) throw new IllegalArgumentException("Cannot create a readonly watchlist");
        return brokerageWatchlistService.createWatchlist(account, watchlist);
    }

    @Override
    public Watchlist updateWatchlist(Account account, Watchlist watchlist)
    {
        if (watchlist.isReadOnly()) throw new IllegalArgumentException("Cannot update a readonly watchlist");
        return brokerageWatchlistService.updateWatchlist(account, watchlist);
    }

    @Override
    public Watchlist deleteWatchlist(Account account, Watchlists watchlists, Watchlist watchlist)
    {
        if (watchlist.isReadOnly()) throw new IllegalArgumentException("Cannot delete a readonly watchlist");
        brokerageWatchlistService.deleteWatchlist(account, watchlists, watchlist);
        // The collection is changed only when the watchlist's own state completes as loaded, and
        // the list is then removed by key; a failed delete leaves it in place.
        watchlist.addCompleteListener(new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                if (state.isLoaded()) watchlists.removeByKey(watchlist.getKeyValue());
            }
        });

        return watchlist;
    }

    /**
     * Static because it needs no outer state: when loaded it adds the public lists, otherwise the
     * combined result takes the public request's state.
     */
    private static final class PublicListsComplete implements RequestState.CompleteListener
    {
        private final Watchlists watchlists;
        private final Watchlists publicLists;

        public PublicListsComplete(Watchlists watchlists, Watchlists publicLists)
        {
            this.watchlists = watchlists;
            this.publicLists = publicLists;
        }

        @Override
        public void onComplete(RequestState state)
        {
            if (state.isLoaded()) {
                watchlists.addAll(publicLists);
            } else {
                watchlists.syncWithAnotherRequest(state);
            }
        }
    }
    /**
     * Not static because it needs the outer runLoop to schedule the timeout.
     */
    private final class BrokerageListsComplete implements RequestState.CompleteListener
    {
        private final Watchlists publicLists;
        private final Watchlists watchlists;
        private final Watchlists brokerageLists;
        /**
         * The pending five-second task; it is cleared once the public lists complete first.
         */
        private LoopCancellable publicWatchlistRequestTimeout;

        public BrokerageListsComplete(Watchlists watchlists, Watchlists publicLists, Watchlists brokerageLists)
        {
            this.watchlists = watchlists;
            this.publicLists = publicLists;
            this.brokerageLists = brokerageLists;
        }

        @Override
        public void onComplete(RequestState state)
        {
            if (state.isLoaded()) {
                //Brokerage lists can be returned before the public lists. Allow 5 seconds for this to happen.
                if (publicWatchlistRequestTimeout != null) {
                    publicWatchlistRequestTimeout.cancel();
                    publicWatchlistRequestTimeout.tearDown();
                }
                // Timeout path: the public lists are abandoned and the result becomes loaded with
                // brokerage lists only, e.g. brokerage at 1 s and no public answer by 6 s.
                publicWatchlistRequestTimeout = runLoop.later(TIMEOUT, new Runnable() {
                    @Override public void run()
                    {
                        publicLists.tearDown();
                        watchlists.addAll(brokerageLists);
                        watchlists.setLoaded();
                    }
                });

                // Public lists finished in time (e.g. brokerage at 1 s, public at 3 s): the timer
                // is cancelled and the brokerage lists are added at 3 s.
                publicLists.addCompleteListener(new RequestState.CompleteListener()
                {
                    @Override
                    public void onComplete(RequestState state)
                    {
                        publicWatchlistRequestTimeout.cancel();
                        publicWatchlistRequestTimeout.tearDown();
                        publicWatchlistRequestTimeout = null;
                        watchlists.addAll(brokerageLists);
                        watchlists.setLoaded();
                    }
                });
            } else {
                // A brokerage error is passed on at once, without waiting for the public lists.
                watchlists.syncWithAnotherRequest(state);
            }
        }
    }
}
