/*
 * Map-like collection of quotes keyed by Security, built on ArrayProxyMap with Quote.KEY_ACCESSOR
 * as the key and a creator function that makes a quote from a security. The static creators pick
 * the quote subclass, and the factory methods pair each element class with a matching creator,
 * starting with room for 20 entries. The copy constructor reuses the source's creator and takes
 * its entries. getSecurities collects the keys of the current quotes into a new set.
 */
package com.cylania.model;

import com.cylania.trade.model.CryptoQuote;
import com.cylania.trade.model.FuturesQuote;
import com.cylania.trade.model.IndicatorQuote;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.model.UnknownQuote;
import com.cylania.util.ArrayProxyMap;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class QuoteSnapshots<T extends Quote> extends ArrayProxyMap<Security, T> {
	/**
	 * Picks the quote class from the asset type. Any asset type not listed, such as INDICATOR or
	 * UNKNOWN, throws UnsupportedOperationException.
	 */
	public static final Function<Security, Quote> QUOTE_CREATOR = (k) -> {
		switch (k.getAssetType()) {
			case FUTURES:
				return new FuturesQuote(k);
			case CRYPTO:
				return new CryptoQuote(k);
			case STOCK:
			case INDEX:
			case WARRANT:
			case EQUITY_OFFERING:
				return new StockQuote(k);
			case OPTION:
			case FUTURES_OPTION:
				return new OptionQuote(k);
			default:
				throw new UnsupportedOperationException("No quote for " + k);
		}
	};

	/**
	 * These creators always build their own type, whatever the security's asset type.
	 */
	public static final Function<Security, StockQuote> STOCK_QUOTE_CREATOR = StockQuote::new;
	public static final Function<Security, OptionQuote> OPTION_QUOTE_CREATOR = OptionQuote::new;
	public static final Function<Security, FuturesQuote> FUTURES_QUOTE_CREATOR = FuturesQuote::new;

	/**
	 * Unlike QUOTE_CREATOR, this one never throws: INDICATOR and UNKNOWN get their own types, and
	 * every other unlisted type, options included, becomes a StockQuote.
	 */
	public static final Function<Security, UnderlyingQuote> UNDERLYING_QUOTE_CREATOR = (k) -> {
		switch (k.getAssetType()) {
			case FUTURES:
				return new FuturesQuote(k);
			case CRYPTO:
				return new CryptoQuote(k);
			case INDICATOR:
				return new IndicatorQuote(k);
			case UNKNOWN:
				return new UnknownQuote(k);
			default:
				return new StockQuote(k);
		}
	};

	public static QuoteSnapshots<Quote> createEmpty() {
		return new QuoteSnapshots<>(Quote.class, QUOTE_CREATOR);
	}

	public static QuoteSnapshots<StockQuote> createEmptyStocks() {
		return new QuoteSnapshots<>(StockQuote.class, STOCK_QUOTE_CREATOR);
	}

	public static QuoteSnapshots<OptionQuote> createEmptyOptions() {
		return new QuoteSnapshots<>(OptionQuote.class, OPTION_QUOTE_CREATOR);
	}

	public static QuoteSnapshots<FuturesQuote> createEmptyFutures() {
		return new QuoteSnapshots<>(FuturesQuote.class, FUTURES_QUOTE_CREATOR);
	}

	public static QuoteSnapshots<UnderlyingQuote> createEmptyUnderlying() {
		return new QuoteSnapshots<>(UnderlyingQuote.class, UNDERLYING_QUOTE_CREATOR);
	}
	
	/**
	 * Casts the source's creator to one that yields T, which is unchecked. It sizes the new
	 * collection to the source's size and then copies the entries with addAll.
	 */
	@SuppressWarnings("unchecked")
	public QuoteSnapshots(final Class<T> clazz, final QuoteSnapshots<? extends T> toCopy) {
		this(clazz, (Function<Security, T>) (Function<Security, ?>) toCopy.getCreator(), toCopy.size());
		addAll(toCopy);
	}
	
	public QuoteSnapshots(final Class<T> clazz, final Function<Security, T> creator) {
		// Default starting capacity is 20.
		this(clazz, creator, 20);
	}
	
	public QuoteSnapshots(final Class<T> clazz, final Function<Security, T> creator, final int size) {
		super(clazz, size, Quote.KEY_ACCESSOR, creator);
	}

	/**
	 * Builds a new set on each call, so changing it does not affect this collection.
	 */
	public Set<Security> getSecurities() {
		final Set<Security> securities = new HashSet<>(size());
		for (Quote quote : this) {
			securities.add(quote.getSecurity());
		}
		return securities;
	}

}
