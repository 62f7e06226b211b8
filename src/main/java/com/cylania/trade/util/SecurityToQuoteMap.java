/*
 * Keeps a map of quotes, keyed by Security, in step with an observed BouleArray of securities.
 * setSecurities attaches the observer and rebuilds the map: it drops current subscriptions, clears
 * the entries, and fetches quotes for every security from the QuoteService. After that, additions
 * to the array fetch and add their quotes, and removals unsubscribe and drop them. tearDown
 * unsubscribes everything, clears the map and detaches from the array.
 */
package com.cylania.trade.util;

import com.cylania.boule.BouleArray;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.MapUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SecurityToQuoteMap extends ArrayProxyMap<Security, Quote> {
	private final QuoteService quoteService;
	private final Map<Security, Quote> adapter = MapUtil.asMap(this);
	
	public SecurityToQuoteMap(QuoteService quoteService) {
		super(Quote.class, Quote.KEY_ACCESSOR, noCreator());
		this.quoteService = quoteService;
	}
	
	private final BouleArrayObserver<Security> securitiesObserver = new BouleArrayObserver<Security>(new BouleArrayObserver.Callback<Security>() {
		@Override
		public void removedItems(List<Security> items, int startIndex, int endIndex) {
			// Quotes are looked up before removeByKeys so they can still be found and
			// unsubscribed.
			Collection<Quote> removedQuotes = findByKeys(items);
			quoteService.unsubscribeQuotes(removedQuotes);
			removeByKeys(items);
		}

		@Override
		public void addedItems(List<Security> items, int startIndex, int endIndex) {
			SecurityToQuoteMap.this.addedItems(items);
		}
	});

	protected void addedItems(List<Security> items) {
		Map<Security, Quote> quoteMap = quoteService.getQuotes(items);
		addAll(quoteMap.values());
	}
	private BouleArray<Security> securities;
	
	public QuoteService getQuoteService() {
		return quoteService;
	}
	
	public BouleArray<Security> getSecurities() {
		return securities;
	}
	
	public void setSecurities(BouleArray<Security> securities) {
		if(null == securities) {
			throw new IllegalArgumentException("Securities cannot be null");
		}
		securitiesObserver.setSource(securities);
		this.securities = securities;
		invalidateCollection();
	}
	
	/**
	 * Relies on securities already being set, as setSecurities does before calling this.
	 */
	protected void invalidateCollection() {
		quoteService.unsubscribeQuotes(this);
		clear();
		addedItems(securities);
	}
	
	public Map<Security, Quote> getAsMap() {
		return adapter;
	}
	
	@Override
	public void tearDown() {
		quoteService.unsubscribeQuotes(this);
		clear();
		securitiesObserver.setSource(null);
	}
}
