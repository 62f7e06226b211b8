/*
 * Maintains the personal and public watchlist collections so they follow the trade session's
 * validity. start registers a weak observer on TradeSession.valid and loads at once. On every
 * validity change, updateWatchlists clears everything if the session is invalid. If it is valid,
 * it requests both lists from their services, ignores responses from superseded requests, and
 * feeds a combined request state. findWatchlistByName waits on that combined state before
 * resolving a name.
 */
package com.cylania.ui.manager;

import androidx.annotation.NonNull;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.service.WatchlistService;
import com.cylania.trade.model.MultiAccountPositionWatchlist;
import com.cylania.trade.model.TradeSession;
import com.cylania.util.AllRequestState;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.Comparator;

import javax.inject.Inject;
import javax.inject.Named;

import jsinterop.annotations.JsProperty;

import tasty.common.util.StringUtil;
import tasty.runloop.RunLoop;

@Reusable
public class NestedWatchlistsManager
    implements PersonalWatchlistsManager, PublicWatchlistsManager {

    /** A comparator that will place watchlists names that start with lowercase letters above uppercase letters. */
    @JsProperty
    public static final Comparator<String> LOWER_CASE_FIRST = ( left, right ) -> {
        // Names must be non-empty, since charAt(0) is read. Example: "apple" vs "Banana" gives -1,
        // so "apple" sorts first; two names whose first-letter case matches fall back to
        // String.compareTo.
        if( Character.isLowerCase( left.charAt( 0 ) ) ) {
            if( Character.isLowerCase( right.charAt( 0 ) ) ) {
                return left.compareTo( right );
            }
            return -1;
        }
        if( Character.isLowerCase( right.charAt( 0 ) ) ) {
            return 1;
        }
        return left.compareTo( right );
    };

    private final Watchlists publicWatchlists = new Watchlists();
    private final TradeSession tradeSession;

    private final Watchlists personalWatchlists = new Watchlists();
    private final RequestState allWatchlistsLoadedRequestState =
            new RequestState();
    private final WatchlistService publicWatchlistService;
    private final WatchlistService personalWatchlistService;
    private final SelectedAccountsManager selectedAccountsManager;
    private final RunLoop runLoop;
    /**
     * The lambda is kept in a field because only the WeakObserver wrapper is registered on the
     * session.
     */
    private final Observer<ChangeEvent> validityObserver = event -> updateWatchlists();
    private final WeakObserver<ChangeEvent> weakValidityObserver = new WeakObserver<>( validityObserver );
    private MultiAccountPositionWatchlist multiAccountPositionWatchlist;
    /**
     * The latest requests issued; completion callbacks compare against these to drop responses
     * superseded by a later update or by invalidation, which sets them to null.
     */
    private Watchlists personalRequest;
    private Watchlists publicRequest;

    @Inject
    public NestedWatchlistsManager(
        TradeSession tradeSession,
        @Named("publicWatchlistService") WatchlistService publicWatchlistService,
        @Named("personalWatchlistService") WatchlistService personalWatchlistService,
        SelectedAccountsManager selectedAccountsManager,
        RunLoop runLoop ) {
        this.tradeSession = tradeSession;
        this.publicWatchlistService = publicWatchlistService;
        this.personalWatchlistService = personalWatchlistService;
        this.selectedAccountsManager = selectedAccountsManager;
        this.runLoop = runLoop;
    }

    public TearDownable start() {
        tradeSession.addObserver( TradeSession.Property.valid, weakValidityObserver );
        updateWatchlists();
        // The returned handle removes the same weak observer that was added.
        return () -> tradeSession.removeObserver( TradeSession.Property.valid, weakValidityObserver );
    }

    private void updateWatchlists() {
        // abort if the trade session is not valid
        if( !tradeSession.isValid() ) {
            personalWatchlists.clear();
            publicWatchlists.clear();
            // Resetting lets findWatchlistByName callers wait for the next full load instead of
            // seeing the old completion.
            allWatchlistsLoadedRequestState.resetRequestState();
            personalRequest = null;
            publicRequest = null;

            if( null != multiAccountPositionWatchlist ) {
                multiAccountPositionWatchlist.tearDown();
                multiAccountPositionWatchlist = null;
            }
            return;
        }

        // Each reload tears down the previous multi-account watchlist before creating a new one.
        if( null != multiAccountPositionWatchlist ) {
            multiAccountPositionWatchlist.tearDown();
        }
        multiAccountPositionWatchlist = new MultiAccountPositionWatchlist( selectedAccountsManager, runLoop );
        Watchlists privateRemote = personalWatchlistService.getWatchlists( null );
        personalRequest = privateRemote;

        privateRemote.addCompleteListener( state -> {
            // Example: valid, invalid, valid again in quick succession leaves personalRequest
            // pointing at the second request, so the first response returns here without touching
            // the list.
            if( privateRemote != personalRequest ) {
                return;
            }
            personalWatchlists.clear();
            if( state.isLoaded() ) {
                personalWatchlists.addAll( privateRemote );
            }
            // Synced even on failure, so the combined state also sees a failed personal load.
            personalWatchlists.syncWithAnotherRequest( privateRemote );
        } );

        Watchlists publicRemote = publicWatchlistService.getWatchlists( null );
        publicRequest = publicRemote;

        publicRemote.addCompleteListener( state -> {
            if( publicRemote != publicRequest ) {
                return;
            }
            publicWatchlists.clear();
            if( state.isLoaded() ) {
                // Added first, so on a successful load it is the first public object and therefore
                // what getDefaultWatchlist returns; the field is read when the callback runs, not
                // when the request was made.
                publicWatchlists.addObject( multiAccountPositionWatchlist );
                publicWatchlists.addAll( publicRemote );
            }
            // Synced even on failure, matching the personal side, so the combined state always
            // completes.
            publicWatchlists.syncWithAnotherRequest( publicRemote );
        } );

        // A new combined state is built on each update; allWatchlistsLoadedRequestState copies its
        // outcome when both lists complete.
        AllRequestState.from( personalWatchlists, publicWatchlists ).addCompleteListener( allWatchlistsLoadedRequestState::syncWithAnotherRequest );
    }

    @JsProperty
    public Watchlists getPublicWatchlists() {
        return publicWatchlists;
    }

    @Override
    public Watchlists getWatchlists() {
        return getPersonalWatchlists();
    }

    @JsProperty
    public Watchlists getPersonalWatchlists() {
        return personalWatchlists;
    }

    @JsProperty
    public RequestState getAllWatchlistsLoadedRequestState() {
        return allWatchlistsLoadedRequestState;
    }

    @Override
    public boolean doesPublicWatchlistExist( String watchlistName ) {
        // The "#!?readonly?!# - " prefix is added only when missing, so the bare name and the
        // prefixed name look up the same key.
        return publicWatchlists.containsKey(
                watchlistName.startsWith( "#!?readonly?!# - " )
                ? watchlistName
                : "#!?readonly?!# - " + watchlistName );
    }

    @Override
    public void updatePublicWatchlist( Watchlist incomingWatchlist ) {
        Watchlist watchlistToUpdate = publicWatchlists.findByKey( incomingWatchlist.getName() );
        if( null == watchlistToUpdate ) {
            incomingWatchlist.setReadOnly( true );
            // A watchlist with no existing entry is marked read-only before it is added.
            publicWatchlists.add( incomingWatchlist );
        } else {
            // addAll followed by retainAll leaves exactly the incoming contents: existing {A,B}
            // with incoming {B,C} becomes {A,B,C}, then {B,C}.
            watchlistToUpdate.addAll( incomingWatchlist );
            watchlistToUpdate.retainAll( incomingWatchlist );
        }
    }

    @Override
    public WatchlistService getWatchlistService() {
        return personalWatchlistService;
    }

    @Override
    public TradeSession getTradeSession() {
        return tradeSession;
    }

    @Override
    public void tearDown() {
        if( null != multiAccountPositionWatchlist ) {
            multiAccountPositionWatchlist.tearDown();
        }
        personalWatchlists.clear();
        // Removes the same weak observer that start registered.
        tradeSession.removeObserver( TradeSession.Property.valid, weakValidityObserver );
    }

    @NonNull
    public WrappedRequestState<Watchlist> findWatchlistByName( String name ) {
        WrappedRequestState<Watchlist> wrs = new WrappedRequestState<>();
        // The result is set from a complete listener, so callers get a watchlist only after the
        // combined load has completed.
        allWatchlistsLoadedRequestState.addCompleteListener( rs -> wrs.setLoaded( getWatchlistByName( name ) ) );
        return wrs;
    }

    @NonNull
    private Watchlist getWatchlistByName( String name ) {
        // Lookup order: an empty name gives the default; then a public match by key; then a
        // personal match; then the first personal list; then the default.
        if( StringUtil.isEmpty( name ) ) {
            return getDefaultWatchlist();
        }

        Watchlist publicList = publicWatchlists.findByKey( name );

        if( null != publicList ) {
            return publicList;
        }

        Watchlist personal = personalWatchlists.findByKey( name );
        if( null != personal ) {
            return personal;
        }

        if( ! getPersonalWatchlists().isEmpty() ) {
            return personalWatchlists.getFirstObject();
        }
        return getDefaultWatchlist();
    }

    @NonNull
    private Watchlist getDefaultWatchlist() {
        // Falls back to the multi-account watchlist when there are no public lists, for example
        // after a failed public load.
        if( publicWatchlists.isEmpty() ) {
            return multiAccountPositionWatchlist;
        } else {
            return publicWatchlists.getFirstObject();
        }
    }
}
