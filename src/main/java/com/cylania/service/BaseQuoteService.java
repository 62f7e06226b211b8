/*
 * Hands out cached quote objects for securities and manages their streaming subscriptions through
 * per-quote reference counts. Requests enter through getQuotes or the per-type getters. Each
 * getter looks up the security cache via peek and bumps the count of quotes that are already
 * subscribed. It creates and registers new quotes through the abstract registerQuoteInCache hooks,
 * then sends the rest to the streamer, sometimes together with a snapshot load. Completion
 * listeners later mark quotes subscribed and loaded, or sync them with a failed request.
 * Unsubscribe calls release only quotes whose count reaches zero, and subscribedQuotes records
 * what resubscribeQuotes replays.
 */
package com.cylania.service;

import com.cylania.boule.Eventer;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.model.QuoteSnapshots;
import com.cylania.net.QuoteStreamer;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.CryptoQuote;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.FuturesEventContractSyntheticUnderlyingQuote;
import com.cylania.trade.model.FuturesQuote;
import com.cylania.trade.model.IndicatorQuote;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SpreadQuote;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.model.UnknownQuote;
import com.cylania.trade.util.CryptoSymbolUtil;
import com.cylania.trade.util.SecurityParser;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses implement both registerQuoteInCache overloads. Each quote created by the getters here
 * passes through one of them before it is returned, and peek finds it later only if the hook
 * stored it in securityToQuoteCache.
 */
public abstract class BaseQuoteService extends Eventer<QuoteServiceEvent> implements QuoteService {

	/**
	 * Turns a Security into the brokerage symbol stored on stock, option, futures and indicator
	 * quotes. Crypto quotes take theirs from CryptoSymbolUtil instead.
	 */
	protected final SecurityParser securityParser;
	/**
	 * Loads snapshots for new stock quotes and for futures quotes whose expirations are not loaded
	 * yet. Streaming for new stock quotes waits on this load.
	 */
	protected final QuoteSnapshotService<UnderlyingQuote> stockQuoteSnapshotService;
	/**
	 * Subscribe and unsubscribe requests go out by brokerage symbol. The returned request states
	 * drive the completion listeners defined below.
	 */
	protected final QuoteStreamer quoteStreamer;
	/**
	 * Maps root futures symbols to the active contract and finds the ETF equivalent of a futures
	 * contract.
	 */
	protected final FuturesContractHelper.Wrapped wrappedFuturesHelper;

	/**
	 * Lookup map behind peek. It is a ConcurrentHashMap, so it can be read and written from
	 * several threads; 100 is only its initial capacity.
	 */
	protected final Map<Security, Quote> securityToQuoteCache = new ConcurrentHashMap<Security, Quote>(100);
	/**
	 * Keyed by spread equation strings built by DXSymbolUtil. Only the two spread methods at the
	 * end read or write it here.
	 */
	protected final Map<String, Quote> symbolToQuoteCache = new ConcurrentHashMap<String, Quote>(100);

	/**
	 * Quotes that should be streaming. resubscribeQuotes replays this set, and the unsubscribe
	 * methods remove a quote only once its count reaches zero.
	 */
	protected final Set<Quote> subscribedQuotes = new HashSet<Quote>();
	/**
	 * Futures quotes grouped by root symbol. subscribeToFuturesData fills it and
	 * findRelatedFuturesQuotes reads it; this class only ever adds entries.
	 */
	protected final Map<String, List<FuturesQuote>> relatedFuturesQuotes = new ConcurrentHashMap<>(30);

	public BaseQuoteService(
			QuoteSnapshotService<UnderlyingQuote> stockQuoteSnapshotService,
			QuoteStreamer quoteStreamer,
			SecurityParser securityParser,
			FuturesContractHelper.Wrapped wrappedFuturesHelper) {
		super("BaseQuoteService");
		this.securityParser = securityParser;
		this.stockQuoteSnapshotService = stockQuoteSnapshotService;
		this.quoteStreamer = quoteStreamer;
		this.wrappedFuturesHelper = wrappedFuturesHelper;
	}

	/**
	 * A quote is selected only when its decremented count is exactly 0. Example: counts 2 and 1
	 * become 1 and 0, so only the second quote is returned for release from the stream.
	 */
	public static <T extends Quote> Collection<T> decrementSubscriptionCounts(Collection<T> quotes) {
		List<T> quotesToUnsubscribe = new ArrayList<>(quotes.size());
		for (T quote : quotes) {
			if (0 == quote.decrementSubscriptionCount()) {
				quotesToUnsubscribe.add(quote);
			}
		}
		return quotesToUnsubscribe;
	}

	abstract protected void registerQuoteInCache(Quote quote);

	abstract protected void registerQuoteInCache(Security security, Quote quote);

	protected Security getMappedContract(Security security) {
		return toMappedContract(security, wrappedFuturesHelper);
	}

	/**
	 * Only a futures security whose symbol equals its root symbol is remapped, and only to the
	 * helper's active contract. Every other security, and a root with no active contract, comes
	 * back unchanged.
	 */
	public static Security toMappedContract(Security security, FuturesContractHelper.Wrapped wrappedFuturesHelper) {
		if (security.getAssetType().isFutures() && security.getSymbol().equals(security.getRootSymbol())) {
			// HANDLE ROOT FUTURES SYMBOL...
			// Map to active month...
			FuturesContract activeContract = wrappedFuturesHelper.getActiveContract(security);
			if (null == activeContract) {
				return security;
			} else {
				return activeContract.getSecurity();
			}
		}
		return security;
	}

	protected void addRelatedFuturesQuote(Collection<FuturesQuote> futuresQuotes) {
		for (FuturesQuote futuresQuote : futuresQuotes) {
			addRelatedFuturesQuote(futuresQuote);
		}
	}

	/**
	 * Creates the per-root list on first use. The contains check, which relies on FuturesQuote
	 * equality, keeps a quote from appearing twice when the same quotes are subscribed again.
	 */
	protected void addRelatedFuturesQuote(FuturesQuote futuresQuote) {
		String rootSymbol = futuresQuote.getSecurity().getRootSymbol();
		List<FuturesQuote> related = relatedFuturesQuotes.get(rootSymbol);
		if (null == related) {
			related = new ArrayList<>();
			relatedFuturesQuotes.put(rootSymbol, related);
		}
		if (!related.contains(futuresQuote)) {
			related.add(futuresQuote);
		}
	}

	/**
	 * Keys by the root symbol of the given security, so any contract of the same root yields the
	 * same list. It returns the internal list itself, or an empty immutable list when no futures
	 * of that root were subscribed.
	 */
	@Override
	public Collection<FuturesQuote> findRelatedFuturesQuotes(Security rootSecurity) {
		String rootSymbol = rootSecurity.getRootSymbol();
		List<FuturesQuote> related = relatedFuturesQuotes.get(rootSymbol);
		if (null == related) {
			return Collections.emptyList();
		}
		return related;
	}

	/**
	 * Called when a streamer subscribe request does not load. Each quote in that batch is synced
	 * with the request's state.
	 */
	protected <T extends Quote> void handleQuotesSubscribeFailed(Class<T> quoteClass, Collection<T> quotes, RequestState state) {
		for (Quote quote : quotes) {
			quote.syncWithAnotherRequest(state);
		}
	}

	/**
	 * Reads the cache only: no subscription starts and no count changes. Null means no quote is
	 * registered under this exact security.
	 */
	@Override
	public Quote peek(Security security) {
		return securityToQuoteCache.get(security);
	}

	/**
	 * A single security goes through getQuotes, so it follows the same count and subscribe rules.
	 * A null input returns null.
	 */
	@Override
	public Quote getQuote(Security security) {
		if (null == security) {
			return null;
		}
		Map<Security, Quote> quoteMap = getQuotes(Collections.singleton(security));
		return quoteMap.get(security);
	}

	@Override
	public Map<Security, Quote> getQuotes(Collection<Security> securities) {
		// Quotes already cached and subscribed only gain a count here. All other securities are
		// grouped by asset type and passed to the type-specific getters, which decide how to
		// create or restart them.
		Map<Security, Quote> resultMap = new HashMap<Security, Quote>(securities.size());
		Set<Security> securitiesToSubscribe = new HashSet<>(securities.size());

		for (Security security : securities) {
			Quote quote = peek(security);
			if (null != quote) {
				resultMap.put(security, quote);
				// A cached but unsubscribed quote is passed on, so its type getter can subscribe
				// it again.
				if (quote.isSubscribed()) {
					quote.incrementSubscriptionCount();
				} else {
					securitiesToSubscribe.add(security);
				}
			} else {
				securitiesToSubscribe.add(security);
			}

		}

		// Every requested security was cached and already subscribed.
		if (securitiesToSubscribe.isEmpty()) {
			return resultMap;
		}

		List<Security> stockSecurities = new ArrayList<Security>(securitiesToSubscribe.size());
		List<Security> optionSecurities = new ArrayList<Security>(securitiesToSubscribe.size());
		List<Security> futuresSecurities = new ArrayList<Security>(securitiesToSubscribe.size());
		List<Security> indicatorsSecurities = new ArrayList<Security>(securitiesToSubscribe.size());
		List<Security> cryptoSecurities = new ArrayList<Security>(securitiesToSubscribe.size());

		// Futures options go with options. Any asset type without its own case falls to the stock
		// path.
		for (Security security : securitiesToSubscribe) {
			switch (security.getAssetType()) {
			case FUTURES_OPTION:
			case OPTION:
				optionSecurities.add(security);
				break;
			case FUTURES:
				futuresSecurities.add(security);
				break;
			case INDICATOR:
				indicatorsSecurities.add(security);
				break;
			case CRYPTO:
				cryptoSecurities.add(security);
				break;
			// UNKNOWN securities get a placeholder quote that is cached and returned but never
			// sent to the streamer.
			case UNKNOWN:
				UnknownQuote unknownQuote = new UnknownQuote(security);
				resultMap.put(security, unknownQuote);
				registerQuoteInCache(unknownQuote);
				break;
			default:
				stockSecurities.add(security);
				break;
			}
		}

		// The type getters peek the cache again. Their result entries overwrite the ones put above
		// for the same security.
		if (!stockSecurities.isEmpty()) {
			Map<Security, StockQuote> stockQuotes = getStockQuotes(stockSecurities);
			resultMap.putAll(stockQuotes);
		}

		if (!optionSecurities.isEmpty()) {
			Map<Security, OptionQuote> optionQuotes = getOptionQuotes(optionSecurities);
			resultMap.putAll(optionQuotes);
		}

		if (!futuresSecurities.isEmpty()) {
			Map<Security, FuturesQuote> futuresQuotes = getFuturesQuotes(futuresSecurities);
			resultMap.putAll(futuresQuotes);
		}

		if (!indicatorsSecurities.isEmpty()) {
			Map<Security, IndicatorQuote> indicatorQuotes = getIndicatorQuotes(indicatorsSecurities);
			resultMap.putAll(indicatorQuotes);
		}

		if (!cryptoSecurities.isEmpty()) {
			Map<Security, CryptoQuote> cryptoQuotes = getCryptoQuotes(cryptoSecurities);
			resultMap.putAll(cryptoQuotes);
		}

		return resultMap;
	}

	@Override
	public OptionQuote getOptionQuote(Security security) {
		if (null == security) {
			return null;
		}
		return getOptionQuotes(Collections.singleton(security)).get(security);
	}

	@Override
	public FuturesQuote getFuturesQuote(Security security) {
		if (null == security) {
			return null;
		}
		return getFuturesQuotes(Collections.singleton(security)).get(security);
	}

	@Override
	public CryptoQuote getCryptoQuote(Security security) {
		if (null == security) {
			return null;
		}
		return getCryptoQuotes(Collections.singleton(security)).get(security);
	}

	@Override
	public StockQuote getStockQuote(Security security) {
		return getStockQuotes(Collections.singleton(security)).get(security);
	}

	/**
	 * Single-quote unsubscribe wrappers delegate to the batch methods, so the zero-count rule
	 * applies the same way.
	 */
	@Override
	public void unsubscribeQuote(Quote quote) {
		unsubscribeQuotes(Collections.singleton(quote));
	}

	@Override
	public void unsubscribeStockQuote(StockQuote quote) {
		unsubscribeStockQuotes(Collections.singleton(quote));
	}

	@Override
	public void unsubscribeOptionQuote(OptionQuote quote) {
		unsubscribeOptionQuotes(Collections.singleton(quote));
	}

	@Override
	public void unsubscribeFuturesQuote(FuturesQuote quote) {
		unsubscribeFuturesQuotes(Collections.singleton(quote));
	}

	@Override
	public void unsubscribeCryptoQuote(CryptoQuote quote) {
		unsubscribeCryptoQuotes(Collections.singleton(quote));
	}

	@Override
	public Map<Security, StockQuote> getStockQuotes(Collection<Security> securities) {
		Map<Security, StockQuote> resultMap = new HashMap<>(securities.size());
		Set<Security> securitiesToSubscribe = new HashSet<>(securities.size());
		List<StockQuote> quotesToSubscribe = new ArrayList<>(securities.size());

		for (Security security : securities) {
			// The cast expects any cached quote for these securities to be a StockQuote; another
			// type throws ClassCastException.
			StockQuote quote = (StockQuote) peek(security);
			if (null != quote) {
				resultMap.put(security, quote);
				if (quote.isSubscribed()) {
					quote.incrementSubscriptionCount();
				} else {
					// The subscribing flag keeps a quote that already has a subscribe pending from
					// being requested twice. Such a quote is returned but is neither counted nor
					// sent again.
					if (!quote.isSubscribing()) {
						quote.setSubscribing(true);
						securitiesToSubscribe.add(security);
						quotesToSubscribe.add(quote);
						subscribedQuotes.add(quote);
					}
				}
			} else {
				securitiesToSubscribe.add(security);
			}
		}

		// Empty when every cached quote was subscribed or already subscribing and no security was
		// new.
		if (securitiesToSubscribe.isEmpty()) {
			return resultMap;
		}

		// Known quotes need no snapshot and subscribe at once. A copy is passed because this list
		// is cleared and reused below, and subscribeToStockData keeps only a read-only view of
		// what it gets.
		if (!quotesToSubscribe.isEmpty()) {
			subscribeToStockData(new ArrayList<>(quotesToSubscribe));
			quotesToSubscribe.clear();
		}

		// Collects only brand-new stock quotes. Securities of existing quotes are already in
		// resultMap and are skipped by the check below.
		QuoteSnapshots<UnderlyingQuote> quotesToSnapshot = new QuoteSnapshots<>(UnderlyingQuote.class, QuoteSnapshots.UNDERLYING_QUOTE_CREATOR, securitiesToSubscribe.size());

		for (Security security : securitiesToSubscribe) {
			if (!resultMap.containsKey(security)) {
				String symbol = securityParser.translate(security);
				StockQuote stockQuote = createStockQuote(security);
				stockQuote.setBrokerageSymbol(symbol);
				quotesToSnapshot.add(stockQuote);
				resultMap.put(security, stockQuote);
				registerQuoteInCache(stockQuote);
				subscribedQuotes.add(stockQuote);
				// Subscribe after the snapshot loads
				quotesToSubscribe.add(stockQuote);
			}
		}

		stockQuoteSnapshotService.updateSnapshots(quotesToSnapshot);
		// When the snapshot request finishes, the handler streams the new quotes, whether or not
		// the load succeeded.
		quotesToSnapshot.addCompleteListener(new UnderlyingSnapshotCompleteHandler<>(quotesToSubscribe));

		return resultMap;
	}

	/**
	 * If the snapshot loaded, marks expirations completed on quotes without errors. In every case
	 * it then subscribes the whole batch, errored quotes included.
	 */
	private final class UnderlyingSnapshotCompleteHandler<T extends UnderlyingQuote> implements RequestState.CompleteListener {
		private final Collection<T> stockQuotes;

		UnderlyingSnapshotCompleteHandler(Collection<T> stockQuotes) {
			this.stockQuotes = stockQuotes;
		}

		@Override
		public void onComplete(RequestState state) {
			if (state.isLoaded()) {
				for (T quote : stockQuotes) {
					if (!quote.isError()) {
						quote.getExpirations().setCompleted(true);
					}
				}
			}
			subscribeToStockData(stockQuotes);
		}
	}

	/**
	 * Success marks the batch subscribed and loaded. Any other outcome hands the batch and state
	 * to handleQuotesSubscribeFailed.
	 */
	protected final class StreamerQuoteSubscribeRequestHandler<T extends Quote> implements RequestState.CompleteListener {
		private final Class<T> quoteClass;
		private final Collection<T> quotes;

		StreamerQuoteSubscribeRequestHandler(Class<T> quoteClass, Collection<T> quotes) {
			this.quoteClass = quoteClass;
			this.quotes = quotes;
		}

		@Override
		public void onComplete(RequestState state) {
			if (state.isLoaded()) {
				handleStreamerSubscribeComplete(quotes);
			} else {
				handleQuotesSubscribeFailed(quoteClass, quotes, state);
			}
		}
	}

	/**
	 * Runs when an unsubscribe request finishes, loaded or not, and clears the subscribed flag of
	 * each released quote.
	 */
	protected final class UnsubscribeQuoteComplete<T extends Quote> implements RequestState.CompleteListener {
		private final Collection<T> quotes;

		UnsubscribeQuoteComplete(Collection<T> quotes) {
			this.quotes = quotes;
		}

		@Override
		public void onComplete(RequestState state) {
			handleStreamerUnsubscribeComplete(quotes);
		}
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public void resubscribeQuotes() {
		// Replays every quote in subscribedQuotes to the streamer, grouped by type. Counts are not
		// changed here.
		int size = subscribedQuotes.size();
		List<StockQuote> stockQuotes = new ArrayList<>(size);
		List<OptionQuote> optionQuotes = new ArrayList<>(size);
		List<FuturesQuote> futuresQuotes = new ArrayList<>(size);
		List<CryptoQuote> cryptoQuotes = new ArrayList<>(size);

		for (Quote quote : subscribedQuotes) {

			// Underlying quotes in error have their request state reset first, so they start again
			// from a fresh request state.
			if ((quote instanceof UnderlyingQuote) && quote.isError()) {
				quote.resetRequestState();
			}

			if (quote instanceof StockQuote) {
				stockQuotes.add((StockQuote) quote);
			} else if (quote instanceof OptionQuote) {
				optionQuotes.add((OptionQuote) quote);
			} else if (quote instanceof FuturesQuote) {
				futuresQuotes.add((FuturesQuote) quote);
			} else if (quote instanceof CryptoQuote) {
				cryptoQuotes.add((CryptoQuote) quote);
			}
		}

		if (!stockQuotes.isEmpty()) {
			subscribeToStockData(stockQuotes);
		}

		if (!optionQuotes.isEmpty()) {
			subscribeToOptionData(optionQuotes);
		}

		if (!futuresQuotes.isEmpty()) {
			subscribeToFuturesData(futuresQuotes);
		}

		// Crypto goes straight to the streamer without a completion listener.
		if (!cryptoQuotes.isEmpty()) {
			quoteStreamer.subscribeToCryptoData(BaseQuoteService.toSymbols(cryptoQuotes));
		}

	}

	public static StockQuote createStockQuote(Security security) {
		return new StockQuote(security);
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public Map<Security, OptionQuote> getOptionQuotes(Collection<Security> securities) {
		// Unlike the stock path, there is no subscribing flag and no snapshot. Cached unsubscribed
		// quotes and new ones go out together in one streamer request.
		Map<Security, OptionQuote> resultMap = new HashMap<Security, OptionQuote>(securities.size());

		List<OptionQuote> quotesToSubscribe = new ArrayList<OptionQuote>(securities.size());

		for (Security security : securities) {
			OptionQuote quote = (OptionQuote) peek(security);

			if (null != quote) {
				if (quote.isSubscribed()) {
					quote.incrementSubscriptionCount();
				} else {
					quotesToSubscribe.add(quote);
					subscribedQuotes.add(quote);
				}
			} else {
				// The brokerage symbol is set before subscribing because toSymbols reads it to
				// build the request.
				String symbol = securityParser.translate(security);
				quote = new OptionQuote(security);
				quote.setBrokerageSymbol(symbol);
				quotesToSubscribe.add(quote);
				registerQuoteInCache(quote);
				subscribedQuotes.add(quote);
			}

			resultMap.put(security, quote);
		}

		if (quotesToSubscribe.isEmpty()) {
			return resultMap;
		}

		subscribeToOptionData(quotesToSubscribe);

		return resultMap;
	}

	/**
	 * Sends the symbols, attaches the success or failure listener, and fires an optionSubscribe
	 * event with a read-only view of the same collection.
	 */
	public void subscribeToOptionData(Collection<OptionQuote> quotesToSubscribe) {
		quoteStreamer.subscribeToOptionData(toSymbols(quotesToSubscribe)).addCompleteListener(new StreamerQuoteSubscribeRequestHandler<>(OptionQuote.class, quotesToSubscribe));
		trigger(new QuoteServiceEvent(this, QuoteServiceEvent.Type.optionSubscribe, Collections.unmodifiableCollection(quotesToSubscribe)));
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public Map<Security, FuturesQuote> getFuturesQuotes(Collection<Security> securities) {
		Map<Security, FuturesQuote> resultMap = new HashMap<Security, FuturesQuote>(securities.size());

		List<FuturesQuote> quotesToSubscribe = new ArrayList<FuturesQuote>(securities.size());

		// Each security is mapped first, so a root symbol shares the active contract's quote. The
		// result map stays keyed by the security as requested.
		for (Security security : securities) {
			// HANDLE FUTURES CONTRACT MAPPING...
			Security mapped = getMappedContract(security);

			FuturesQuote quote = (FuturesQuote) peek(mapped);
			if (null != quote) {
				if (quote.isSubscribed()) {
					quote.incrementSubscriptionCount();
				} else {
					quotesToSubscribe.add(quote);
					subscribedQuotes.add(quote);
				}
			} else {
				// Event contracts are detected on the requested security, not the mapped one. They
				// get a synthetic quote built on the true underlying futures quote.
				if (FuturesContract.isCmeEventContract(security)) {
					quote = createEventContractQuote(quotesToSubscribe, security, mapped);
				} else {
					quote = createFuturesQuote(quotesToSubscribe, security, mapped);
				}

			}

			resultMap.put(security, quote);
		}

		if (quotesToSubscribe.isEmpty()) {
			return resultMap;
		}

		// Only quotes whose expirations are not loaded get a snapshot. Unlike new stock quotes,
		// the stream subscription below is sent at once rather than after the snapshot.
		QuoteSnapshots<UnderlyingQuote> quotesToSnapshot = new QuoteSnapshots<>(UnderlyingQuote.class, QuoteSnapshots.UNDERLYING_QUOTE_CREATOR, quotesToSubscribe.size());

		for (FuturesQuote quote : quotesToSubscribe) {
			if (!quote.getExpirations().isLoaded()) {
				quotesToSnapshot.add(quote);
			}
		}

		if (!quotesToSnapshot.isEmpty()) {
			stockQuoteSnapshotService.updateSnapshots(quotesToSnapshot);
		}

		subscribeToFuturesData(quotesToSubscribe);

		return resultMap;
	}

	private FuturesQuote createEventContractQuote(List<FuturesQuote> quotesToSubscribe, Security security, Security mapped) {
		// Reuses a cached quote for the contract's true underlying, or creates one, which also
		// queues it for subscription. The synthetic quote is built on the requested security but
		// streams under the mapped contract's symbol.
		FuturesContract futuresContract = FuturesContract.lookupContract(security);

		Security trueUnderlyingSecurity = futuresContract.getTrueUnderlyingSecurity();
		FuturesQuote trueQuote = (FuturesQuote) peek(trueUnderlyingSecurity);
		if (null == trueQuote) {
			trueQuote = createFuturesQuote(quotesToSubscribe, trueUnderlyingSecurity, trueUnderlyingSecurity);
		}

		FuturesQuote synthQuote = new FuturesEventContractSyntheticUnderlyingQuote(security, trueQuote);

		synthQuote.setBrokerageSymbol(securityParser.translate(mapped));
		quotesToSubscribe.add(synthQuote);
		registerQuoteInCache(synthQuote);
		subscribedQuotes.add(synthQuote);
		return synthQuote;
	}

	private FuturesQuote createFuturesQuote(List<FuturesQuote> quotesToSubscribe, Security security, Security mapped) {
		FuturesQuote quote;
		// The quote is built on the mapped contract. When the request was a root symbol, it is
		// also passed to the two-argument hook with that root, so lookups by the root can resolve
		// to this quote.
		quote = new FuturesQuote(mapped);
		quote.setBrokerageSymbol(securityParser.translate(mapped));
		quotesToSubscribe.add(quote);
		registerQuoteInCache(quote);
		subscribedQuotes.add(quote);

		if (!Objects.equals(mapped, security)) {
			registerQuoteInCache(security, quote);
		}

		// HANDLE EQUIVALENT ETF QUOTE...
		Security etfEquivalent = wrappedFuturesHelper.getEtfEquivalent(mapped);
		// An ETF equivalent is loaded through getStockQuote, which counts and subscribes it like
		// any other stock request, and is then linked to the futures quote.
		if (null != etfEquivalent) {
			// LOAD ETF QUOTE...
			StockQuote stockQuote = getStockQuote(etfEquivalent);
			quote.setEtfEquivalent(stockQuote);
		}
		return quote;
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public Map<Security, IndicatorQuote> getIndicatorQuotes(Collection<Security> securities) {
		Map<Security, IndicatorQuote> resultMap = new HashMap<Security, IndicatorQuote>(securities.size());

		List<Quote> quotesToSubscribe = new ArrayList<Quote>(securities.size());

		for (Security security : securities) {
			Quote rawQuote = peek(security);

			// A cached quote of another type causes the security to be skipped, so it is missing
			// from the result map.
			if (null != rawQuote && !(rawQuote instanceof IndicatorQuote)) {
				// Wrong type
				continue;
			}
			IndicatorQuote quote = (IndicatorQuote) rawQuote;

			if (null != quote) {
				if (quote.isSubscribed()) {
					quote.incrementSubscriptionCount();
				} else {
					quotesToSubscribe.add(quote);
				}
			} else {
				String symbol = securityParser.translate(security);
				quote = new IndicatorQuote(security);
				quote.setBrokerageSymbol(symbol);
				quotesToSubscribe.add(quote);
				registerQuoteInCache(quote);
				subscribedQuotes.add(quote);
			}

			resultMap.put(security, quote);
		}

		if (quotesToSubscribe.isEmpty()) {
			return resultMap;
		}

		// Indicators stream through the stock data channel with no completion listener, so nothing
		// here marks them subscribed.
		quoteStreamer.subscribeToStockData(BaseQuoteService.toSymbols(quotesToSubscribe));
		return resultMap;
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public Map<Security, CryptoQuote> getCryptoQuotes(Collection<Security> securities) {
		Map<Security, CryptoQuote> resultMap = new HashMap<Security, CryptoQuote>(securities.size());

		List<Quote> quotesToSubscribe = new ArrayList<Quote>(securities.size());

		for (Security security : securities) {
			Quote rawQuote = peek(security);

			// As with indicators, a security cached under another quote type is left out of the
			// result.
			if (null != rawQuote && !(rawQuote instanceof CryptoQuote)) {
				// Wrong type
				continue;
			}
			CryptoQuote quote = (CryptoQuote) rawQuote;

			if (null != quote) {
				if (quote.isSubscribed()) {
					quote.incrementSubscriptionCount();
				} else {
					quotesToSubscribe.add(quote);
					subscribedQuotes.add(quote);
				}
			} else {
				quote = new CryptoQuote(security);
				// Crypto brokerage symbols come from CryptoSymbolUtil instead of securityParser.
				quote.setBrokerageSymbol(CryptoSymbolUtil.toDxCryptoSymbol(security));
				quotesToSubscribe.add(quote);
				registerQuoteInCache(quote);
				subscribedQuotes.add(quote);
			}

			resultMap.put(security, quote);
		}

		if (quotesToSubscribe.isEmpty()) {
			return resultMap;
		}

		// The completion listener marks crypto quotes subscribed and counts them once the stream
		// confirms.
		quoteStreamer.subscribeToCryptoData(BaseQuoteService.toSymbols(quotesToSubscribe)).addCompleteListener(state -> {
			// On a request that does not load, the quotes stay unsubscribed and no failure handler
			// runs.
			if (state.isLoaded()) {
				handleStreamerSubscribeComplete(quotesToSubscribe);
			}
		});
		return resultMap;
	}

	public void subscribeToFuturesData(Collection<FuturesQuote> quotesToSubscribe) {
		// Each quote is recorded under its root symbol before the request goes out, so
		// findRelatedFuturesQuotes sees it while the subscribe is still pending. The event fired
		// is of type stockSubscribe.
		addRelatedFuturesQuote(quotesToSubscribe);
		quoteStreamer.subscribeToFuturesData(toSymbols(quotesToSubscribe)).addCompleteListener(new StreamerQuoteSubscribeRequestHandler<>(FuturesQuote.class, quotesToSubscribe));
		trigger(new QuoteServiceEvent(this, QuoteServiceEvent.Type.stockSubscribe, Collections.unmodifiableCollection(quotesToSubscribe)));
	}

	public <T extends UnderlyingQuote> void subscribeToStockData(Collection<T> quotesToSubscribe) {
		// The listener gets a read-only view rather than a copy, so later changes to the caller's
		// collection show through it.
		quoteStreamer.subscribeToStockData(toSymbols(quotesToSubscribe)).addCompleteListener(new StreamerQuoteSubscribeRequestHandler<UnderlyingQuote>(UnderlyingQuote.class, Collections.unmodifiableCollection(quotesToSubscribe)));
		trigger(new QuoteServiceEvent(this, QuoteServiceEvent.Type.stockSubscribe, Collections.unmodifiableCollection(quotesToSubscribe)));
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public void unsubscribeQuotes(Collection<Quote> quotes) {
		List<StockQuote> stockQuotes = new ArrayList<>(quotes.size());
		List<OptionQuote> optionQuotes = new ArrayList<>(quotes.size());
		List<FuturesQuote> futuresQuotes = new ArrayList<>(quotes.size());

		// Quotes that match none of the three types fall through every branch and are left as they
		// are.
		for (Quote quote : quotes) {
			if (quote instanceof StockQuote) {
				stockQuotes.add((StockQuote) quote);
			} else if (quote instanceof OptionQuote) {
				optionQuotes.add((OptionQuote) quote);
			} else if (quote instanceof FuturesQuote) {
				futuresQuotes.add((FuturesQuote) quote);
			}
		}

		if (!stockQuotes.isEmpty()) {
			unsubscribeStockQuotes(stockQuotes);
		}
		if (!optionQuotes.isEmpty()) {
			unsubscribeOptionQuotes(optionQuotes);
		}
		if (!futuresQuotes.isEmpty()) {
			unsubscribeFuturesQuotes(futuresQuotes);
		}

	}

	@Override
	public void unsubscribeStockQuotes(Collection<StockQuote> quotes) {
		// Only quotes whose count reaches zero are sent to the streamer and its listener. That
		// list may be empty when every quote still has other holders.
		Collection<StockQuote> quotesToUnsubscribe = decrementSubscriptionCounts(quotes);
		subscribedQuotes.removeAll(quotesToUnsubscribe);
		quoteStreamer.unsubscribeFromStockData(toSymbols(quotesToUnsubscribe)).addCompleteListener(new UnsubscribeQuoteComplete<StockQuote>(quotesToUnsubscribe));
		trigger(new QuoteServiceEvent(this, QuoteServiceEvent.Type.stockUnsubscribe, Collections.unmodifiableCollection(quotes)));
	}

	/**
	 * A quote not yet subscribed gains one count. One already flagged subscribed keeps its count,
	 * so a replay by resubscribeQuotes does not inflate counts.
	 */
	protected void handleStreamerSubscribeComplete(Collection<? extends Quote> quotes) {
		for (Quote quote : quotes) {
			if (!quote.isSubscribed()) {
				quote.incrementSubscriptionCount();
			}
			quote.setSubscribed(true);
			quote.setLoaded();
		}
	}

	/**
	 * Only the flag is cleared and the quote stays in the caches. A later get finds it
	 * unsubscribed and subscribes it again.
	 */
	protected void handleStreamerUnsubscribeComplete(Collection<? extends Quote> quotes) {
		for (Quote quote : quotes) {
			quote.setSubscribed(false);
		}
	}

	/**
	 * Null entries are skipped, so the result can be shorter than the input. Order follows the
	 * collection's iteration.
	 */
	public static Collection<String> toSymbols(Collection<? extends Quote> quotes) {
		List<String> symbols = new ArrayList<String>(quotes.size());
		for (Quote quote : quotes) {
			if (null == quote) {
				continue;
			}
			symbols.add(quote.getBrokerageSymbol());
		}
		return symbols;
	}

	@Override
	public void unsubscribeOptionQuotes(Collection<OptionQuote> quotes) {
		// Only quotes whose count reaches zero are dropped from subscribedQuotes.
		Collection<OptionQuote> quotesToUnsubscribe = decrementSubscriptionCounts(quotes);
		subscribedQuotes.removeAll(quotesToUnsubscribe);

		// The optionUnsubscribe event carries only the released quotes.
		quoteStreamer.unsubscribeFromOptionData(toSymbols(quotesToUnsubscribe)).addCompleteListener(new UnsubscribeQuoteComplete<OptionQuote>(quotesToUnsubscribe));
		trigger(new QuoteServiceEvent(this, QuoteServiceEvent.Type.optionUnsubscribe, Collections.unmodifiableCollection(quotesToUnsubscribe)));
	}

	@Override
	public void unsubscribeFuturesQuotes(Collection<FuturesQuote> quotes) {
		// No event is fired for futures releases, and relatedFuturesQuotes still holds the quote.
		Collection<FuturesQuote> quotesToUnsubscribe = decrementSubscriptionCounts(quotes);
		subscribedQuotes.removeAll(quotesToUnsubscribe);

		quoteStreamer.unsubscribeFromFuturesData(toSymbols(quotesToUnsubscribe)).addCompleteListener(new UnsubscribeQuoteComplete<FuturesQuote>(quotesToUnsubscribe));
	}

	@Override
	public void unsubscribeCryptoQuotes(Collection<CryptoQuote> quotes) {
		Collection<CryptoQuote> quotesToUnsubscribe = decrementSubscriptionCounts(quotes);
		subscribedQuotes.removeAll(quotesToUnsubscribe);

		quoteStreamer.unsubscribeFromCryptoData(toSymbols(quotesToUnsubscribe)).addCompleteListener(new UnsubscribeQuoteComplete<CryptoQuote>(quotesToUnsubscribe));
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public Quote getSpreadQuote(Collection<? extends ActionSecurityEntry> legs) {
		// Spread quotes are keyed by their equation string, so identical leg sets share one quote.
		// Only the first request subscribes, on the futures channel, with no count or listener.
		String equation = DXSymbolUtil.toEquation(legs);
		Quote quote = symbolToQuoteCache.get(equation);
		if (null != quote) {
			return quote;
		}
		quote = SpreadQuote.fromEquation(equation);
		symbolToQuoteCache.put(equation, quote);
		quoteStreamer.subscribeToFuturesData(Collections.singleton(equation));
		return quote;
	}

	@Override
	public Quote getFuturesCalendarSpreadQuote(FuturesContract frontMonthContract, FuturesContract backMonthContract) {
		// Uses the same caching as getSpreadQuote on the same map, with an equation built from the
		// two contracts.
		String equation = DXSymbolUtil.toFuturesCalendarSpreadEquation(frontMonthContract, backMonthContract);
		Quote quote = symbolToQuoteCache.get(equation);
		if (null != quote) {
			return quote;
		}
		quote = SpreadQuote.fromEquation(equation);
		symbolToQuoteCache.put(equation, quote);
		quoteStreamer.subscribeToFuturesData(Collections.singleton(equation));
		return quote;
	}

}
