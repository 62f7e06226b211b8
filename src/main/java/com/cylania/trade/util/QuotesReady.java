/*
 * Becomes loaded once each quote in a fixed copy of the given list has been counted. When the
 * combined load state over those quotes completes, every quote is checked. A loaded quote with a
 * non-NaN value is counted. A loaded quote still showing NaN gets a one-shot observer on that
 * value, and a later change checks it again. A quote found unloaded is counted at once and
 * recorded in errored.
 */
package com.cylania.trade.util;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.util.AllRequestState;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Becomes loaded once every quote is either loaded with a valid value or failed to load. Quotes
 * that are not loaded are counted and recorded in errored.
 */
public class QuotesReady extends RequestState {
   private final List<Quote> quotes;

   private final AllRequestState quoteLoaded;
   /**
    * Fires when the combined state over the same quote list completes, then checks every quote in
    * list order.
    */
   private final RequestState.CompleteListener quoteLoadedComplete = new RequestState.CompleteListener() {
      @Override
      public void onComplete(RequestState requestState) {
         for (Quote quote : quotes) {
            checkPriceState(quote);
         }
      }
   };

   private final Observer<ChangeEvent> quoteChangedObserver = new Observer<ChangeEvent>() {
      @Override
      public void observe(ChangeEvent event) {
         checkPriceState((Quote) event.getSource());
      }
   };
   private final WeakObserver<ChangeEvent> weakQuoteChangedObserver = new WeakObserver<>(quoteChangedObserver);

   private final int expectedCompleteCount;

   private int completeCount = 0;

   private final List<Quote> errored;

   public QuotesReady(Quote... quotes) {
      this(Arrays.asList(quotes));
   }

   public QuotesReady(Collection<Quote> quotes) {
      this.quotes = new ArrayList<>(quotes);
      this.errored = new ArrayList<>(quotes.size());
      this.expectedCompleteCount = this.quotes.size();
      this.quoteLoaded = new AllRequestState(this.quotes);

      this.quoteLoaded.addCompleteListener(quoteLoadedComplete);
   }

   /**
    * Synchronized because both the completion listener and quote observers call it. For example,
    * with three quotes where two are valid and one is unloaded, the count reaches 3 and loaded is
    * set.
    */
   protected synchronized void checkPriceState(Quote quote) {
      if (quote.isLoaded()) {
         if (isValid(quote)) {
            ++completeCount;
            if (expectedCompleteCount == completeCount) {
               setLoaded(true);
            }
         }
         else {
            addQuoteObservers(quote);
         }
      }
      else {
         ++completeCount;
         errored.add(quote);
         if (expectedCompleteCount == completeCount) {
            setLoaded(true);
         }
      }
   }

   /**
    * An OptionQuote is judged by its bid and any other quote by its last price; NaN means not yet
    * valid.
    */
   public static boolean isValid(Quote quote) {
      final double value = (quote instanceof OptionQuote)
            ? quote.getBid()
            : quote.getLast();
   
      // If the option bid or underlying last is NaN, wait for it before counting as complete.
         
      return !Double.isNaN(value);
   }
   
   /**
    * Watches the same property that isValid reads, so that value changing triggers a new check of
    * this quote.
    */
   private void addQuoteObservers(Quote quote) {
      if (quote instanceof OptionQuote) {
         quote.addObserverOnce(Quote.Property.bid, weakQuoteChangedObserver);
      }
      else {
         quote.addObserverOnce(Quote.Property.last, weakQuoteChangedObserver);
      }
   }
   
   /**
    * A read-only view of errored, which grows as quotes are found unloaded.
    */
   public List<Quote> getErrored() {
      return Collections.unmodifiableList(errored);
   }
}
