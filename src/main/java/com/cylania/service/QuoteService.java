/*
 * Declares the quote source: getters for general, stock, option, futures, indicator and crypto
 * quotes, each offered singly or as a map keyed by security, plus matching unsubscribe methods.
 * Several getters are documented as subscribing, and callers release those quotes through the
 * unsubscribe method of the same type. The service also raises QuoteServiceEvent through
 * Eventable, and the JsMethod members are exposed to JavaScript.
 */
package com.cylania.service;

import com.cylania.boule.Eventable;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.CryptoQuote;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesQuote;
import com.cylania.trade.model.IndicatorQuote;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import jsinterop.annotations.JsMethod;

public interface QuoteService extends Eventable<QuoteServiceEvent> {

	Quote peek(Security security);

	/** subscribe and return a quote **/
	@JsMethod Quote getQuote(Security security);

	/**
	 * Batch form of getQuote, keyed by security.
	 */
	Map<Security, Quote> getQuotes(Collection<Security> securities);

	/** subscribe and return a stock quote **/
	StockQuote getStockQuote(Security security);

	Map<Security, StockQuote> getStockQuotes(Collection<Security> securities);

	/** subscribe and return an options quote **/
	@JsMethod OptionQuote getOptionQuote(Security security);

	Map<Security, OptionQuote> getOptionQuotes(Collection<Security> securities);

	FuturesQuote getFuturesQuote(Security security);

	Map<Security, FuturesQuote> getFuturesQuotes(Collection<Security> securities);

	Quote getSpreadQuote(Collection<? extends ActionSecurityEntry> legs);

	Quote getFuturesCalendarSpreadQuote(FuturesContract frontMonth, FuturesContract backMonth);

	/**
	 * Wraps the one security in a singleton collection for the batch call and looks it up in the
	 * result, so it gives null when the map holds no entry for that security.
	 */
	default IndicatorQuote getIndicatorQuote(Security security) {
		return getIndicatorQuotes(Collections.singleton(security)).get(security);
	}
	Map<Security, IndicatorQuote> getIndicatorQuotes(Collection<Security> security);

	/**
	 * Uses the same single-to-batch lookup as getIndicatorQuote, here against the crypto quotes.
	 */
	default CryptoQuote getCryptoQuote(Security security) {
		return getCryptoQuotes(Collections.singleton(security)).get(security);
	}
	Map<Security, CryptoQuote> getCryptoQuotes(Collection<Security> securities);

	/** unsub a previously subscribed quote **/
	@JsMethod void unsubscribeQuote(Quote quote);
	/**
	 * Batch form of unsubscribeQuote; unsubscribing takes the quote objects themselves, not their
	 * securities.
	 */
	void unsubscribeQuotes(Collection<Quote> quotes);

	/** unsub a previously subscribed stock quote **/
	void unsubscribeStockQuote(StockQuote quote);
	void unsubscribeStockQuotes(Collection<StockQuote> quotes);

	/** unsub a previously subscribed options quote **/
	void unsubscribeOptionQuote(OptionQuote quote);
	void unsubscribeOptionQuotes(Collection<OptionQuote> quotes);

	void unsubscribeFuturesQuote(FuturesQuote quote);
	void unsubscribeFuturesQuotes(Collection<FuturesQuote> quotes);

	void unsubscribeCryptoQuote(CryptoQuote cryptoQuote);
	void unsubscribeCryptoQuotes(Collection<CryptoQuote> cryptoQuotes);

	void resubscribeQuotes();

	/** returns the futures quotes related to the given root **/
	Collection<FuturesQuote> findRelatedFuturesQuotes(Security root);

}
