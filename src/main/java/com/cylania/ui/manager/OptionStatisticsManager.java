/*
 * Keeps one OptionStatisticsUpdater per underlying security, fed by option quote subscriptions.
 * The constructor observes the quote service's option subscribe and unsubscribe events and replays
 * each quote into add or remove on the run loop. add creates an updater on first use, with the
 * underlying's quote and notional multiplier. remove drops the quote, and once an updater becomes
 * empty it unsubscribes the underlying quote and discards the updater. pause and resume are passed
 * through to every updater.
 */
package com.cylania.ui.manager;

import com.cylania.service.QuoteService;
import com.cylania.service.QuoteServiceEvent;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.AsyncTaskService;

import dagger.Reusable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.Quantity;

@Reusable
public class OptionStatisticsManager {
    /**
     * Default wait passed to each updater; OptionStatisticsUpdater decides how it is interpreted.
     */
    public static final int DEFAULT_WAIT = 1_000;
    /**
     * Keyed by underlying security. Event-driven changes reach it only through the run loop,
     * because both handlers hop there first.
     */
    private final Map<Security, OptionStatisticsUpdater> updaters = new HashMap<>();
    private final QuoteService quoteService;
    protected final AsyncTaskService asyncTaskService;
    protected final long wait;
    private final FuturesContractHelper.Wrapped futuresContractHelper;

    @Inject
    public OptionStatisticsManager( QuoteService quoteService, AsyncTaskService asyncTaskService, FuturesContractHelper.Wrapped futuresContractHelper ) {
        this( quoteService, asyncTaskService, futuresContractHelper, DEFAULT_WAIT );
    }

    public OptionStatisticsManager( QuoteService quoteService, AsyncTaskService asyncTaskService, FuturesContractHelper.Wrapped futuresContractHelper, long wait ) {
        this.quoteService = quoteService;
        this.asyncTaskService = asyncTaskService;
        this.wait = wait;
        this.futuresContractHelper = futuresContractHelper;

        // Each quote in these events is cast to OptionQuote, so the events must carry only option
        // quotes.
        quoteService.addObserver( QuoteServiceEvent.Type.optionUnsubscribe, event -> asyncTaskService.onRunLoop( () -> {
            Collection<? extends Quote> quotes = event.getQuotes();
            for( Quote quote : quotes ) {
                OptionStatisticsManager.this.remove( (OptionQuote) quote );
            }
        } ) );

        quoteService.addObserver( QuoteServiceEvent.Type.optionSubscribe, event -> asyncTaskService.onRunLoop( () -> {
            Collection<? extends Quote> quotes = event.getQuotes();
            for( Quote quote : quotes ) {
                OptionStatisticsManager.this.add( (OptionQuote) quote );
            }
        } ) );
    }

    public void pause() {
        for( OptionStatisticsUpdater updater : updaters.values() ) {
            updater.pause();
        }
    }

    public void resume() {
        for( OptionStatisticsUpdater updater : updaters.values() ) {
            updater.resume();
        }
    }

    public boolean add( OptionQuote optionQuote ) {
        Security underlyingSecurity = optionQuote.getSecurity().getUnderlyingSecurity();
        OptionStatisticsUpdater updater = updaters.get( underlyingSecurity );
        // Computed on every call, but used only when a new updater has to be created.
        Quantity notionalMultiplier = FuturesContractHelper.Base.getNotionalMultiplier( futuresContractHelper, underlyingSecurity );

        if( null == updater ) {
            // The cast requires the quote service to return an UnderlyingQuote for an underlying
            // security.
            UnderlyingQuote stockQuote = (UnderlyingQuote)quoteService.getQuote( underlyingSecurity );
            updater = buildOptionStatisticsUpdater( stockQuote, notionalMultiplier );
            updaters.put( underlyingSecurity, updater );
        }
        return updater.add( optionQuote );
    }

    public boolean remove( OptionQuote optionQuote ) {
        Security underlyingSecurity = optionQuote.getSecurity().getUnderlyingSecurity();
        OptionStatisticsUpdater updater = updaters.get( underlyingSecurity );
        if( null == updater ) {
            return false;
        }

        boolean result = updater.remove( optionQuote );
        // A failed removal leaves the updater in place, even if it is empty.
        if( !result ) {
            return result;
        }

        // Example: with two options on one underlying, removing the first keeps the updater;
        // removing the second empties it and triggers tearDown.
        if( updater.isEmpty() ) {
            tearDown( updater );
        }
        return result;
    }

    /**
     * Protected so a subclass can supply a different updater.
     */
    protected OptionStatisticsUpdater buildOptionStatisticsUpdater( UnderlyingQuote stockQuote, Quantity notionalMultiplier ) {
        return new OptionStatisticsUpdater( stockQuote, asyncTaskService, wait, notionalMultiplier );
    }

    protected void tearDown( OptionStatisticsUpdater updater )
    {
        // Order: unsubscribe the underlying quote, tear down the updater, then drop the map entry
        // using the quote's security, which must equal the underlying-security key that add stored
        // it under.
        quoteService.unsubscribeQuote(updater.getUnderlyingQuote());
        updater.tearDown();
        updaters.remove( updater.getUnderlyingQuote().getSecurity() );
    }
}
