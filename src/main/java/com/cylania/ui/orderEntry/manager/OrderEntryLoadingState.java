/*
 * Tracks loading of the underlying quote and option chain for one mapped underlying security, and
 * exposes observable loading, ready, option-chain-present and event-contract flags.
 * setUnderlyingSecurity resets the state, requests the quote and chain, and registers completion
 * listeners. Ready is then settled either by checkFinalReadyState once the combined request
 * completes, or by forceReady. checkFinalReadyState may first wait for a bid when the quote has no
 * mid or last price. forceReady runs when the chain loads empty, or when OVERRIDE_TIMEOUT passes
 * after a non-empty chain. Every listener compares its own AllRequestState with currentRequest, so
 * callbacks for a superseded security are dropped.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.LegacyBouleBooleanProperty;
import com.cylania.boule.Observer;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.service.OptionChainService;
import com.cylania.util.AllRequestState;
import com.cylania.util.RequestState;
import com.cylania.util.SessionScope;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;

@SessionScope
public class OrderEntryLoadingState extends BouleObject {
    /**
     * The length of time to wait for the underlying quote after a non-empty
     * option chain has loaded before forcing the ready state.
     */
    public static final long OVERRIDE_TIMEOUT = TimeUnit.SECONDS.toMillis(5);


    /**
     * Keys that name which property a fired change event refers to.
     */
    @JsType public enum Property implements Key {
        underlyingSecurity,
        underlyingQuote,
        orderEntry,
        optionChain,
        optionChainPresent,
        loading,
        ready,
        isUnderlyingEventContract
    }


    private final QuoteService              quoteService;
    private final OptionChainService        optionChainService;
    /**
     * The aggregate result behind getReadyState, isError, getErrorMessage and getStatusCode. It is
     * reset for each new security, then either synced with the combined request or marked loaded
     * by forceReady.
     */
    private final RequestState              readyState = new RequestState();
    /**
     * Keyed by the quote's security. A key with a null value means the one-shot bid observer has
     * already fired. Any key at all stops a second observer from being added for that security.
     */
    private final Map<Security,
                      Observer<ChangeEvent>> bidObservers = new HashMap<>();
    private final RunLoop                   runLoop;
    private final FuturesContractHelper.Wrapped futuresContractHelper;
    private Security                        underlyingSecurity;
    private UnderlyingQuote                 underlyingQuote;
    private OptionChain                     optionChain;
    private boolean                         loading;
    /**
     * Handle from runLoop.later for the pending forced-ready timeout. It is cancelled when ready
     * is settled or a new security is set.
     */
    private LoopCancellable overrideQuoteWait;
    /**
     * The combined request of the latest setUnderlyingSecurity call. Listeners capture their own
     * request and ignore callbacks once this has moved on.
     */
    private AllRequestState currentRequest;
    private final LegacyBouleBooleanProperty ready = new LegacyBouleBooleanProperty(this, Property.ready, false);
    private final BouleBooleanProperty optionChainPresent = new BouleBooleanProperty(this, Property.optionChainPresent, false);

    /**
     * Set when the ready state was forced, either by the quote wait timing out
     * or by an empty option chain; later request completions are then ignored.
     */
    private boolean forcedReady = false;

    private final BouleBooleanProperty underlyingEventContract = new BouleBooleanProperty(this, Property.isUnderlyingEventContract, false);


    @Inject
    public OrderEntryLoadingState(QuoteService quoteService,
                           OptionChainService optionChainService,
                           RunLoop runLoop,
                           FuturesContractHelper.Wrapped futuresContractHelper) {
        this.quoteService           = quoteService;
        this.optionChainService     = optionChainService;
        this.runLoop                = runLoop;
        this.futuresContractHelper  = futuresContractHelper;
    }


    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }


    /**
     * Sets the underlying security. The underlying quote and option-chain are
     * loaded for the security mapped via FuturesContractHelper; securities that
     * don't map to an underlying-like security, or are already loaded, are ignored.
     *
     * @param underlyingSecurity the security which will be used as the underlying security
     */
    public void setUnderlyingSecurity(Security underlyingSecurity) {
        // Mapping goes through FuturesContractHelper and must give an underlying-like asset type.
        // A security that is the current one and already loaded is skipped. One that is still
        // loading is not counted as loaded, so setting it again restarts loading.
        Security mappedSecurity = toMappedSecurity(underlyingSecurity);
        if (null == mappedSecurity || isSecurityLoadedWithMapped(mappedSecurity))
            return;

        if (null != this.overrideQuoteWait) {
            this.overrideQuoteWait.cancel();
            this.overrideQuoteWait = null;
        }
        // A bid observer left by the previous request must not settle ready for this one.
        cleanupBidObserver();

        // The event is built from the old and new values before the field changes and fired after
        // it. The other plain-field setters here follow the same order.
        ChangeEvent event = willTrigger(Property.underlyingSecurity, this.underlyingSecurity, mappedSecurity);

        this.underlyingSecurity = mappedSecurity;

        trigger(event);

        setUnderlyingEventContract(FuturesContract.isCmeEventContract(mappedSecurity));

        // The request state, loading, ready and forcedReady are all reset before the new requests
        // are made. This way their callbacks start from a clean state, and a previous forced ready
        // does not block this one.
        readyState.resetRequestState();
        setLoading(true);

        setReady(false);
        this.forcedReady = false;


        // The cast assumes the quote service returns an UnderlyingQuote for an underlying-like
        // security. Any other Quote type would throw ClassCastException here.
        UnderlyingQuote stockQuote = (UnderlyingQuote) quoteService.getQuote(mappedSecurity);
        OptionChain optionChain = optionChainService.getForUnderlyingSecurity(mappedSecurity);

        AllRequestState allRequestState = new AllRequestState(stockQuote, optionChain);
        this.currentRequest = allRequestState;

        // setUnderlyingQuote unsubscribes the previous underlying quote before storing this one.
        setUnderlyingQuote(stockQuote);
        setOptionChain(optionChain);

        // handle optionChain load complete events
        optionChain.addCompleteListener(state -> {
            // Staleness guard: if another security has been set since this listener was
            // registered, the callback returns without touching shared state.
            if (allRequestState != this.currentRequest)
                return;
            // Presence is updated on every completion for the current request, before the loaded
            // check, so it also changes when the chain did not load.
            setOptionChainPresent(optionChain);

            if (!state.isLoaded())
                return;

            // An empty chain leaves nothing to wait for, so ready is forced at once and the
            // combined request is torn down.
            if (optionChain.isEmpty()) {
                this.forceReady();
                allRequestState.tearDown();
            } else {
                // if quote hasn't loaded in X seconds past option-chain load
                // assume we cant determine a mid or last for the underlying asset
                this.overrideQuoteWait = runLoop.later(OVERRIDE_TIMEOUT, (Runnable) () -> {
                    // Runs OVERRIDE_TIMEOUT (5000 ms) after a non-empty chain loads, unless
                    // checkFinalReadyState or a new security cancels it first. If the chain loads
                    // at time t and the quote never settles, ready is forced at t plus 5 seconds.
                    this.forceReady();
                    allRequestState.tearDown();
                });
            }
        });



        // handle quote load complete events
        allRequestState.addCompleteListener(state -> {
            // The same staleness guard as the chain listener, since both listeners share
            // currentRequest.
            if (allRequestState != this.currentRequest)
                return;
            // quote loaded but has no mid or last price yet
            if (state.isLoaded() && Double.isNaN(stockQuote.getMidOrLast())) {
                // wait for bid to load before checking if ready
                if (!bidObservers.containsKey(stockQuote.getSecurity())) {
                    // The observer fires once, on the next bid change. It first marks the entry
                    // null, so cleanupBidObserver will not try to remove an observer that has
                    // already run. It then re-checks the request, because the security may have
                    // changed while waiting.
                    Observer<ChangeEvent> bidObserver = stockQuote.addObserverOnce(Quote.Property.bid, (event1) -> {
                        bidObservers.put(stockQuote.getSecurity(), null);
                        if (allRequestState == this.currentRequest)
                            checkFinalReadyState(allRequestState);
                    });
                    // Stored after registration so that cleanupBidObserver can remove it if ready
                    // is settled another way first.
                    bidObservers.put(stockQuote.getSecurity(), bidObserver);
                }
            } else {
                // Reached when the combined request has not loaded, or when the quote already has
                // a price. Ready is then settled straight away from the combined state.
                this.checkFinalReadyState(allRequestState);
            }
        });
    }


    /**
     * Does nothing if ready is already true. Otherwise it sets forcedReady, which turns later
     * checkFinalReadyState calls for this security into no-ops. It also cancels the pending
     * timeout and bid observer, and marks readyState loaded without syncing it with the request.
     */
    private void forceReady() {
        if (isReady())
            return;

        this.forcedReady = true;

        if (null != this.overrideQuoteWait) {
            this.overrideQuoteWait.cancel();
            this.overrideQuoteWait = null;
        }

        cleanupBidObserver();
        this.readyState.setLoaded();
        this.setReady(true);
        this.setLoading(false);
    }


    /**
     * Checks if final ready-state has been loaded and if so, sets ready true.
     *
     * @param allRequestState all request state.
     */
    protected void checkFinalReadyState(AllRequestState allRequestState) {
        // After a forced ready, later completions for the same request are ignored, so they cannot
        // flip ready back to false.
        if (forcedReady)
            return;

        if (null != overrideQuoteWait) {
            overrideQuoteWait.cancel();
            overrideQuoteWait = null;
        }

        cleanupBidObserver();

        // readyState is synced with the combined request before ready is derived from it. Ready is
        // true only when the combined request has loaded, and loading ends in either case.
        readyState.syncWithAnotherRequest(allRequestState);

        if (allRequestState.isLoaded())
            setReady(true);
        else
            setReady(false);

        setLoading(false);
    }


    /**
     * Uses the current underlying security and quote. An entry holding null, meaning the observer
     * already fired, is simply removed.
     */
    private void cleanupBidObserver() {
        Security underlyingSecurity = getUnderlyingSecurity();
        Observer<ChangeEvent> bidObserver = bidObservers.get(underlyingSecurity);
        if (null != bidObserver)
            getUnderlyingQuote().removeObserver(Quote.Property.bid, bidObserver);

        bidObservers.remove(underlyingSecurity);
    }


    public RequestState getReadyState() {
        return readyState;
    }


    public UnderlyingQuote getUnderlyingQuote() {
        return underlyingQuote;
    }


    /**
     * Runs on every call. The previous quote is unsubscribed only when there was one, and before
     * the change event fires.
     */
    protected void setUnderlyingQuote(UnderlyingQuote underlyingQuote) {
        if (this.underlyingQuote != null)
            quoteService.unsubscribeQuote(this.underlyingQuote);

        ChangeEvent event = willTrigger(Property.underlyingQuote, this.underlyingQuote, underlyingQuote);
        this.underlyingQuote = underlyingQuote;
        trigger(event);
    }


    @JsProperty
    public OptionChain getOptionChain() {
        return optionChain;
    }


    protected void setOptionChain(OptionChain optionChain) {
        ChangeEvent event = willTrigger(Property.optionChain, this.optionChain, optionChain);
        this.optionChain = optionChain;
        trigger(event);
    }


    /**
     * Whether the loaded option chain has any options.
     *
     * @return the read-only property for option chain presence
     */
    @JsMethod public BouleBooleanReadOnlyProperty optionChainPresentProperty() {
        return optionChainPresent.getReadOnlyProperty();
    }


    public boolean isOptionChainPresent() { return this.optionChainPresent.getValue(); }


    /**
     * Stores the negation of isEmpty at the moment of the call, and is only re-evaluated on the
     * next chain completion.
     */
    private void setOptionChainPresent(OptionChain optionChain) {
        this.optionChainPresent.setValue(!optionChain.isEmpty());
    }


    public boolean isLoading() {
        return loading;
    }


    protected void setLoading(boolean loading) {
        ChangeEvent event = willTrigger(Property.loading, this.loading, loading);
        this.loading = loading;

        trigger(event);
    }


    @JsProperty public boolean isReady() {
        return this.ready.getValue();
    }


    protected void setReady(boolean ready) { this.ready.setValue(ready); }


    @JsMethod
    public BouleBooleanReadOnlyProperty readyProperty() { return this.ready.getReadOnlyProperty(); }


    public boolean isError() {
        return readyState.isError();
    }


    public String getErrorMessage() {
        return readyState.getErrorMessage();
    }


    public int getStatusCode() {
        return readyState.getStatusCode();
    }


    /**
     * Returns null when the mapping gives nothing or a type that is not underlying-like.
     * setUnderlyingSecurity then ignores the security, and the loaded checks report false.
     */
    private Security toMappedSecurity(Security underlyingSecurity) {
        Security mapped = futuresContractHelper.getMappedSecurity(underlyingSecurity);
        return null != mapped && mapped.getAssetType().isUnderlyingLike() ? mapped : null;
    }


    public boolean isSecurityLoaded(Security targetSecurity) {
        Security mappedSecurity = toMappedSecurity(targetSecurity);
        return isSecurityLoadedWithMapped(mappedSecurity);
    }


    /**
     * True only when the given security equals the current underlying security by equals and
     * readyState is loaded. A null argument gives false.
     */
    public boolean isSecurityLoadedWithMapped(Security mappedSecurity) {
        if (null == mappedSecurity) {
            return false;
        }
        return Objects.equals(mappedSecurity, underlyingSecurity) && readyState.isLoaded();
    }


    public boolean isUnderlyingEventContract() {
        return underlyingEventContract.getValue();
    }


    public BouleBooleanReadOnlyProperty underlyingEventContractProperty() {
        return underlyingEventContract.getReadOnlyProperty();
    }


    private void setUnderlyingEventContract(boolean underlyingEventContract) {
        this.underlyingEventContract.setValue(underlyingEventContract);
    }
}
