/*
 * Tracks when an option quote is usable: either loaded with a mid or last price, or, when that
 * price is NaN, after the next bid change. doLoadedCheck waits on the quote's own completion,
 * re-runs itself on success and passes a failed state to syncWithAnotherRequest. The factory of
 * bundles one such state per quote into an AllRequestState.
 */
package com.cylania.util;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;

import java.util.ArrayList;
import java.util.List;

public class OptionQuoteRequestState extends WrappedRequestState<OptionQuote> {

    /**
     * Kept in a field so the observer wrapped by weakBidObserver stays reachable for as long as
     * this state is.
     */
    private final Observer<ChangeEvent> bidObserver;
    private final WeakObserver<ChangeEvent> weakBidObserver;
    private final OptionQuote optionQuote;

    public static AllRequestState of(OptionQuote... optionQuotes) {

        List<OptionQuoteRequestState> states = new ArrayList<>(optionQuotes.length);

        for (OptionQuote optionQuote : optionQuotes) {
            states.add(new OptionQuoteRequestState(optionQuote));
        }

        return new AllRequestState(states);
    }

    public OptionQuoteRequestState(OptionQuote optionQuote) {

        this.bidObserver = new Observer<ChangeEvent>() {
            @Override
            public void observe(ChangeEvent event) {
                setLoaded(((OptionQuote)event.getSource()));
            }
        };
        this.weakBidObserver = new WeakObserver<>(bidObserver);

        this.optionQuote = optionQuote;

        // Runs last, after the observer fields and optionQuote are set, because the check reads
        // them.
        doLoadedCheck();
    }

    protected void doLoadedCheck() {

        if (!optionQuote.isLoaded()) {
            optionQuote.addCompleteListener(new RequestState.CompleteListener() {
                @Override
                public void onComplete(RequestState state) {

                    if (state.isLoaded()) {
                        doLoadedCheck();
                    } else {
                        syncWithAnotherRequest(state);
                    }
                }
            });
        } else {

            double midOrLast = optionQuote.getMidOrLast();

            if (Double.isNaN(midOrLast)) {
                optionQuote.addObserverOnce(Quote.Property.bid, weakBidObserver);

            } else {
                setLoaded(optionQuote);
            }
        }
    }
}
