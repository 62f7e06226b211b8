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

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;

/**
 * Like QuotesReady, but checks run as full passes on the run loop, and a timeout marks the state
 * loaded even if quotes never become valid.
 */
public class QuotesReadyRunLoop extends RequestState {
   private final List<Quote> quotes;
   private final ScheduleOnce scheduleOnce;

   private final AllRequestState quoteLoaded;
   private final RequestState.CompleteListener quoteLoadedComplete;

   private final Observer<ChangeEvent> quoteChangedObserver;
   private final WeakObserver<ChangeEvent> weakQuoteChangedObserver;
   private final LoopCancellable maxWaitLater;

   private final int expectedCompleteCount;

   private int completeCount = 0;

   private final List<Quote> errored;

   /**
    * Waits for a set of quotes to load and have a valid value for a given time.  If this max wait time elapses, proceeds anyway.
    *
    * @param runLoop The run loop used to schedule the checks and the max wait timeout.
    * @param maxWaitMS The max wait milliseconds to load quotes and assert a valid non NaN value.
    * @param quotes The quotes to await for quote.isLoaded and isValid
    * @return The wrapped loading state.
    */
   public static QuotesReadyRunLoop await(final RunLoop runLoop, long maxWaitMS, Quote... quotes) {
      return await(runLoop, maxWaitMS, Arrays.asList(quotes));
   }

   /**
    * Waits for a set of quotes to load and have a valid value for a given time.  If this max wait time elapses, proceeds anyway.
    *
    * @param runLoop The run loop used to schedule the checks and the max wait timeout.
    * @param maxWaitMS The max wait milliseconds to load quotes and assert a valid non NaN value.
    * @param quotes the quotes to await for quote.isLoaded and isValid
    * @return The wrapped loading state.
    */
   public static QuotesReadyRunLoop await(final RunLoop runLoop, long maxWaitMS, Collection<Quote> quotes) {
      return new QuotesReadyRunLoop(runLoop, maxWaitMS, quotes);
   }

   private QuotesReadyRunLoop(RunLoop runLoop, long timeaframeMS, Collection<Quote> quotes) {
      // Every trigger goes through this scheduler, so checks run on the run loop rather than
      // inside listeners.
      scheduleOnce = new ScheduleOnce(runLoop, this::checkQuotesPriceState);
      
      // Both the load listener and change events only schedule a full pass. They never check
      // inline.
      this.quoteLoadedComplete = requestState -> schedule();
      this.quoteChangedObserver = event -> schedule();
      this.weakQuoteChangedObserver = new WeakObserver<>(quoteChangedObserver);

      this.quotes = new ArrayList<>(quotes);
      this.errored = new ArrayList<>(quotes.size());
      this.expectedCompleteCount = this.quotes.size();
      this.quoteLoaded = new AllRequestState(this.quotes);

      this.quoteLoaded.addCompleteListener(quoteLoadedComplete);

      // On timeout the state is marked loaded anyway and further passes stop. Quotes still invalid
      // at that point are not added to errored.
      this.maxWaitLater = runLoop.later(
            timeaframeMS,
            (Runnable) () -> {
               if(!isCompleted()) {
                  setLoaded();
                  scheduleOnce.tearDown();
               }
      });
   }
   
   /**
    * Once loaded, late change events trigger no more passes.
    */
   private void schedule() {
      if (isLoaded()) {
         return; // Short circuit for complete
      }
      
      scheduleOnce.schedule();
   }

   /**
    * Checks the loaded and valid state of all the quotes associated with this instance.
    */
   void checkQuotesPriceState() {
      // Each pass recounts every quote. Without this reset, counts from earlier passes would pile
      // up and reach the expected total early.
      completeCount = 0;
      for (Quote quote : quotes) {
         checkPriceState(quote);
      }
   }

   /**
    * When the last quote is counted, marks loaded, cancels the timeout and stops the scheduler, so
    * neither fires afterwards.
    */
   protected synchronized void checkPriceState(Quote quote) {
      if (quote.isLoaded()) {
         if (isValid(quote)) {
            ++completeCount;
            if (expectedCompleteCount == completeCount) {
               setLoaded();
               maxWaitLater.cancel();
               scheduleOnce.tearDown();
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
            setLoaded();
            maxWaitLater.cancel();
            scheduleOnce.tearDown();
         }
      }
   }

   /**
    * Unlike QuotesReady.isValid, options need both bid and ask to be non-NaN.
    */
   public static boolean isValid(Quote quote) {
      if (quote instanceof OptionQuote) {
         return !Double.isNaN(quote.getBid()) && !Double.isNaN(quote.getAsk());
      }

      return !Double.isNaN(quote.getLast());
   }

   /**
    * For options, both sides are watched because isValid reads both.
    */
   private void addQuoteObservers(Quote quote) {
      if (quote instanceof OptionQuote) {
         quote.addObserverOnce(Quote.Property.bid, weakQuoteChangedObserver);
         quote.addObserverOnce(Quote.Property.ask, weakQuoteChangedObserver);
      }
      else {
         quote.addObserverOnce(Quote.Property.last, weakQuoteChangedObserver);
      }
   }

   public List<Quote> getErrored() {
      return Collections.unmodifiableList(errored);
   }
}
