/*
 * Keeps a list of quotes in step with an observed array of securities, position for position. When
 * securities are added, their quotes are fetched from the QuoteService and inserted at the same
 * index. When securities are removed, the quotes at those positions are unsubscribed and dropped.
 * setSecurities attaches the source array and rebuilds the whole list. The nested subclass first
 * maps each security through a futures contract helper before its quote is looked up.
 */
package com.cylania.trade.util;

import com.cylania.boule.BouleArray;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.util.ArrayProxy;
import com.cylania.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecuritiesToQuotesList extends ArrayProxy<Quote> implements BouleArrayObserver.Callback<Security> {

   protected final QuoteService quoteService;
   /**
    * Calls back into addedItems and removedItems on this instance; it has no source until
    * setSecurities is called.
    */
   private final BouleArrayObserver<Security> securitiesObserver = new BouleArrayObserver<>(this);

   private BouleArray<Security> securities;

   /**
    * Starts with the empty helper and swaps in the loaded one only if the request completes
    * loaded, so a failed request keeps the empty helper.
    */
   public static class FuturesActiveContractAware extends SecuritiesToQuotesList {
      private FuturesContractHelper futuresContractHelper = FuturesContractHelper.Empty.INSTANCE;

      public FuturesActiveContractAware(QuoteService quoteService, WrappedRequestState<FuturesContractHelper> futuresContractHelperRs) {
         super(quoteService);
         futuresContractHelperRs.addCompleteListener(requestState -> {
            if (requestState.isLoaded()) {
               futuresContractHelper = futuresContractHelperRs.getValue();
            }
         });
      }

      @Override
      public void addedItems(List<Security> items, int startIndex, int endIndex) {
         List<Security> mapped = new ArrayList<>(items.size());
         for (Security original : items) {
            Security active = futuresContractHelper.getMappedSecurity(original);
            mapped.add(active);
         }
         
         // Quotes are keyed by the mapped securities, which is why the loop below reads from
         // mapped and not from items.
         Map<Security, Quote> quoteMap = quoteService.getQuotes(mapped);
         List<Quote> originalSortOrder = new ArrayList<>(items.size());
         
         // A security without a quote keeps its place as null, so positions here line up with
         // the security array.
         for (Security security : mapped) {
            originalSortOrder.add(quoteMap.get(security));
         }
         addAll(startIndex, originalSortOrder);
      }
   }

   /**
    * Constructs a ArrayProxy for Quotes.
    * @param quoteService The quote service for subscriptions.
    */
   public SecuritiesToQuotesList(final QuoteService quoteService) {
      super();
      this.quoteService = quoteService;
   }

   public QuoteService getQuoteService() {
      return quoteService;
   }

   public BouleArray<Security> getSecurities() {
      return securities;
   }

   @Override
   public void removedItems(List<Security> items, int startIndex, int endIndex) {
      // Reads the quotes at the removed positions and unsubscribes them while they are still in
      // this list, then removes the range.
      final List<Quote> removedQuotes = subList(startIndex, startIndex + items.size());

      quoteService.unsubscribeQuotes(removedQuotes);
      removeRange(startIndex, endIndex);
   }

   @Override
   public void addedItems(List<Security> items, int startIndex, int endIndex) {
      Map<Security, Quote> quoteMap = quoteService.getQuotes(items);
      List<Quote> originalSortOrder = new ArrayList<>(items.size());

      // A security without a quote keeps its place as null, so positions match the securities.
      for (Security security : items) {
         // For example, securities A and B where only A has a quote give the list entries qA and
         // null.
         originalSortOrder.add(quoteMap.get(security));
      }
      addAll(startIndex, originalSortOrder);
   }

   /**
    * The field must be set before invalidateCollection, which reads it to rebuild the list.
    */
   public void setSecurities(BouleArray<Security> securities) {
      if(null == securities) { throw new IllegalArgumentException("Securities cannot be null"); }

      securitiesObserver.setSource(securities);
      this.securities = securities;

      invalidateCollection();
   }

   /**
    * Unsubscribes every current quote, clears the list and re-adds the full array at index 0
    * through addedItems. Because addedItems is overridable, the subclass mapping also applies on a
    * full rebuild.
    */
   protected void invalidateCollection() {
      quoteService.unsubscribeQuotes(this);

      clear();

      addedItems(securities, 0, securities.size());
   }

}
