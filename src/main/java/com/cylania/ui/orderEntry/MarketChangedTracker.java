/*
 * Keeps live quotes for the current order entry: the underlying's quote, one option quote per
 * option leg, at most one futures quote, and the expiration records for the legs' expiration keys.
 * setup subscribes these and registers observers on last, bid, ask and implied volatility, and any
 * such change goes through a throttle to a market-changed event. A change to a leg's security
 * schedules a debounced recompute that diffs the legs' securities against the subscribed ones.
 * tearDown unsubscribes everything and nulls the maps, so methods that read the maps expect an
 * order entry to be set.
 */
package com.cylania.ui.orderEntry;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesQuote;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.QuoteExpiration;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;
import com.cylania.util.SessionScope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import tasty.common.util.SetUtil;
import tasty.runloop.Debounce;
import tasty.runloop.LoopRunnable;
import tasty.runloop.RunLoop;
import tasty.runloop.Throttle;

@SessionScope
public class MarketChangedTracker extends BaseOrderEntryChangedTracker<MarketChangedEvent> {

    /**
     * Throttle built in the constructor; it calls trigger, and quote observers schedule it instead
     * of triggering directly.
     */
    private final LoopRunnable scheduler;
    private final QuoteService quoteService;
    private final OrderEntryLoadingState orderEntryLoadingState;

    private UnderlyingQuote underlyingStockQuote;
    /**
     * Option quotes keyed by leg security; allocated in setup and null after tearDown.
     */
    private Map<Security, OptionQuote> optionQuoteMap;
    private Map<Security, QuoteExpiration.Key> expirationKeys;
    /**
     * Expiration records observed for implied volatility, keyed by expiration key; filled only
     * while an underlying quote exists.
     */
    private Map<QuoteExpiration.Key, QuoteExpiration> quoteExpirationMap;
    /**
     * Single futures quote; subscribing any futures security replaces whatever quote is held here.
     */
    private FuturesQuote futuresQuote;

    @Inject
    public MarketChangedTracker(RunLoop runLoop, QuoteService quoteService, OrderEntryLoadingState orderEntryLoadingState) {
        this(runLoop, 33, quoteService, orderEntryLoadingState);
    }

    /**
     * Takes the throttle wait explicitly; the debounce for option quotes stays at 33 whatever wait
     * is given.
     */
    public MarketChangedTracker(RunLoop runLoop, long wait, QuoteService quoteService, OrderEntryLoadingState orderEntryLoadingState) {
        this.quoteService = quoteService;
        this.orderEntryLoadingState = orderEntryLoadingState;
        this.scheduler = new Throttle(runLoop, wait, new Runnable() {
            @Override
            public void run() {
                MarketChangedTracker.this.trigger();
            }
        });

        // Debounced updater for OptionQuotes
        this.optionQuoteUpdater = new Debounce(runLoop, 33, this::computeQuotesForLegs);
    }

    @Override
    protected MarketChangedEvent createEvent() {
        return new MarketChangedEvent(this);
    }

    /**
     * Builds a new map on each call: option quotes first, then the underlying and futures quotes
     * keyed by their securities, so those later entries win on a key clash. When the futures
     * quote's brokerage symbol differs from its security's symbol, the quote is also stored under
     * a root-only security built from the brokerage symbol, so a lookup by either form finds it.
     */
    public Map<Security, Quote> getQuotesMapCopy() {
        Map<Security, Quote> quoteMap = new HashMap<>(5);
        if (null != optionQuoteMap) quoteMap.putAll(optionQuoteMap);
        if (null != underlyingStockQuote) quoteMap.put(underlyingStockQuote.getSecurity(), underlyingStockQuote);
        if (null != futuresQuote) {
            quoteMap.put(futuresQuote.getSecurity(), futuresQuote);
            if (!futuresQuote.getBrokerageSymbol().equals(futuresQuote.getSecurity().getSymbol()))
                quoteMap.put(FuturesSecurity.rootOnly(futuresQuote.getBrokerageSymbol()), futuresQuote);
        }

        return quoteMap;
    }

    /**
     * Diffs subscribed option securities against the legs' current securities. For example, with
     * subscriptions {A, B} and legs {B, C}, the union is {A, B, C}, A is unsubscribed and C is
     * subscribed. The existing set is a copy of the key set, so removals during unsubscribe do not
     * disturb the diff. It returns early when no entry is set up, because optionQuoteMap is null
     * after tearDown.
     */
    protected void computeQuotesForLegs() {
        if(null == optionQuoteMap) return;

        // Option Markets
        Set<Security> existing = new HashSet<>(optionQuoteMap.keySet());
        Set<Security> incoming = getOrderEntry().getLegs().stream().map(OrderEntryLeg::getSecurity).collect(Collectors.toSet());

        Set<Security> union = SetUtil.union(existing, incoming);
        Set<Security> toUnsubscribe = SetUtil.subtract(union, incoming);
        Set<Security> toSubscribe = SetUtil.subtract(union, existing);
        toUnsubscribe.forEach(this::unsubscribeOptionQuoteForSecurity);
        toSubscribe.forEach(this::subscribeOptionQuoteForSecurity);
    }


    /**
     * Schedules the throttled event on any observed quote change, but only while an order entry is
     * set.
     */
    private final Observer<ChangeEvent> marketChanged = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            if (null != getOrderEntry()) {
                MarketChangedTracker.this.scheduler.schedule();
            }
        }
    };

    /**
     * The wrapper, not marketChanged itself, is what gets added to and removed from quotes, so
     * both calls must use this same instance.
     */
    private final WeakObserver<ChangeEvent> weakMarketChanged = new WeakObserver<>(marketChanged);

    /**
     * Debounced field that recalculates the List of all Quotes necessary for the current legs.
     */
    private final LoopRunnable optionQuoteUpdater;

    /**
     * The before and after observers both schedule the same updater, so each security change on a
     * leg leads to a recompute through the debounce.
     */
    private final Observer<ChangeEvent> beforeOrderEntryLegSecurityChange = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            optionQuoteUpdater.schedule();
        }
    };
    private final WeakObserver<ChangeEvent> weakBeforeOrderEntryLegSecurityChange = new WeakObserver<>(beforeOrderEntryLegSecurityChange);

    private final Observer<ChangeEvent> afterOrderEntryLegSecurityChange = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            MarketChangedTracker.this.optionQuoteUpdater.schedule();
        }
    };
    private final WeakObserver<ChangeEvent> weakAfterOrderEntryLegSecurityChange = new WeakObserver<>(afterOrderEntryLegSecurityChange);

    /**
     * Unsubscribes each removed leg's quote, drops its security observers and collects the
     * expiration keys freed by removing its security from expirationKeys. Keys still mapped by
     * other securities are kept. The remaining keys have their records removed from
     * quoteExpirationMap and stop being observed. The expiration step runs only when an underlying
     * quote exists, matching setupLegs, which fills quoteExpirationMap only in that case.
     */
    @Override
    protected void tearDownLegs(Iterable<OrderEntryLeg> legs) {
        Set<QuoteExpiration.Key> removedKeys = new HashSet<>();

        for (OrderEntryLeg removedLeg : legs) {
            Security security = removedLeg.getSecurity();
            unsubscribeOptionQuoteForSecurity(security);
            removedLeg.removeBeforeObserver(OrderEntryLeg.Property.security, weakBeforeOrderEntryLegSecurityChange);
            removedLeg.removeObserver(OrderEntryLeg.Property.security, weakAfterOrderEntryLegSecurityChange);

            QuoteExpiration.Key expKey = expirationKeys.remove(security);
            if (null != expKey) removedKeys.add(expKey);
        }

        UnderlyingQuote underlyingStockQuote = getUnderlyingStockQuote();
        if (null != underlyingStockQuote) {
            // Keep any key another security still uses, so a shared expiration stays observed.
            removedKeys.removeAll(expirationKeys.values());
            for (QuoteExpiration.Key key : removedKeys) {
                QuoteExpiration quoteExpiration = quoteExpirationMap.remove(key);
                quoteExpiration.removeObserver(QuoteExpiration.Property.impliedVolatility, weakMarketChanged);
            }
        }
    }

    @Override
    protected void setupLegs(Iterable<OrderEntryLeg> legs) {
        // Subscribes each added leg's quote, watches its security property both before and after a
        // change, and collects the expiration keys of securities that have an expiration date.
        // Keys already in quoteExpirationMap are dropped, so duplicate expirations across legs
        // give one record. For example, two legs on one expiration and a third on an
        // already-tracked expiration create no new record for the third and one record for the
        // first two.
        Set<QuoteExpiration.Key> keysAdded = new HashSet<>();

        for (final OrderEntryLeg addedLeg : legs) {
            Security security = addedLeg.getSecurity();
            subscribeOptionQuoteForSecurity(security);
            addedLeg.addBeforeObserver(OrderEntryLeg.Property.security, weakBeforeOrderEntryLegSecurityChange);
            addedLeg.addObserver(OrderEntryLeg.Property.security, weakAfterOrderEntryLegSecurityChange);

            if (security.getExpirationDate() != null) {
                keysAdded.add(QuoteExpiration.toKey(security));
            }
        }

        UnderlyingQuote underlyingStockQuote = getUnderlyingStockQuote();
        if (null != underlyingStockQuote) {
            keysAdded.removeAll(quoteExpirationMap.keySet());
            for (QuoteExpiration.Key key : keysAdded) {
                // The record comes from the underlying quote's expirations, found or created by
                // key.
                QuoteExpiration quoteExpiration = underlyingStockQuote.getExpirations().findByKeyElseCreate(key);
                quoteExpirationMap.put(key, quoteExpiration);
                quoteExpiration.addObserver(QuoteExpiration.Property.impliedVolatility, weakMarketChanged);
            }
        }
    }

    @Override
    public void setOrderEntry(OrderEntry orderEntry) {
        // Cancels any recompute still pending for the previous entry before switching entries.
        optionQuoteUpdater.cancel();
        super.setOrderEntry(orderEntry);
    }

    @Override
    protected void setup() {
        // Maps are recreated on each setup; tearDown sets them back to null.
        optionQuoteMap = new HashMap<>(4);
        expirationKeys = new HashMap<>(4);
        quoteExpirationMap = new HashMap<>(4);

        OrderEntry orderEntry = getOrderEntry();
        Security underlyingSecurity = orderEntry.getUnderlyingSecurity();
        // Falls back to the loading state's underlying, and throws if neither source has one,
        // before any quote is subscribed.
        if(null == underlyingSecurity) underlyingSecurity = orderEntryLoadingState.getUnderlyingSecurity();

        if (null == underlyingSecurity) throw new IllegalStateException("UnderlyingSecurity is null");

        // The cast requires the quote service to return an UnderlyingQuote for this security.
        underlyingStockQuote = (UnderlyingQuote) quoteService.getQuote(underlyingSecurity);
        underlyingStockQuote.addObserver(Quote.Property.last, weakMarketChanged);

        // Runs after the underlying quote is stored, because setupLegs builds expiration records
        // only when getUnderlyingStockQuote is non-null.
        super.setup();
        // One recompute right after setup brings the subscriptions into line with the legs.
        optionQuoteUpdater.schedule();
    }

    @Override
    protected void tearDown() {
        // Runs first so tearDownLegs can still use the maps; nulling them earlier would make its
        // lookups fail.
        super.tearDown();

        if (null != underlyingStockQuote) {
            quoteService.unsubscribeQuote(underlyingStockQuote);
            underlyingStockQuote.removeObserver(Quote.Property.last, weakMarketChanged);
            underlyingStockQuote = null;
        }

        // All option quotes still in the map are unsubscribed in one call; expirationKeys is
        // cleared along with the map.
        if (null != optionQuoteMap) {
            Collection<OptionQuote> optionQuotes = optionQuoteMap.values();
            quoteService.unsubscribeOptionQuotes(optionQuotes);
            for (OptionQuote optionQuote : optionQuotes) {
                optionQuote.removeObserver(Quote.Property.last, weakMarketChanged);
                optionQuote.removeObserver(Quote.Property.bid, weakMarketChanged);
                optionQuote.removeObserver(Quote.Property.ask, weakMarketChanged);
            }
            optionQuoteMap = null;
            expirationKeys = null;
        }

        if (null != quoteExpirationMap) {
            for (QuoteExpiration expiration : quoteExpirationMap.values())
                expiration.removeObserver(QuoteExpiration.Property.impliedVolatility, weakMarketChanged);
            quoteExpirationMap = null;
        }
    }

    public UnderlyingQuote getUnderlyingStockQuote() {
        return this.underlyingStockQuote;
    }

    /**
     * Requires an order entry to be set, since the map is null otherwise.
     */
    public OptionQuote getOptionQuote(Security security) {
        return optionQuoteMap.get(security);
    }

    /**
     * Stock-like and crypto securities have no per-leg quote here and are ignored. An option-like
     * security has its quote unobserved, unsubscribed and removed from the map. Any futures
     * security drops the single futures quote, whichever contract it is. Any other type throws.
     */
    private void unsubscribeOptionQuoteForSecurity(Security security) {
        if (null == security) return;

        AssetType assetType = security.getAssetType();
        if (assetType.isStockLike() || assetType.isCrypto()) return;

        if (assetType.isOptionLike()) {
            OptionQuote optionQuote = optionQuoteMap.get(security);
            if (null == optionQuote) return;

            optionQuote.removeObserver(Quote.Property.last, weakMarketChanged);
            optionQuote.removeObserver(Quote.Property.bid, weakMarketChanged);
            optionQuote.removeObserver(Quote.Property.ask, weakMarketChanged);
            quoteService.unsubscribeQuote(optionQuote);
            optionQuoteMap.remove(security);
        }
        else if (assetType.isFutures()) {
            if (null != futuresQuote) {
                quoteService.unsubscribeFuturesQuote(futuresQuote);
                futuresQuote.removeObserver(Quote.Property.last, weakMarketChanged);
                futuresQuote.removeObserver(Quote.Property.bid, weakMarketChanged);
                futuresQuote.removeObserver(Quote.Property.ask, weakMarketChanged);
                futuresQuote = null;
            }
        }
        else {
            throw new IllegalStateException("Unknown security: " + security);
        }
    }

    /**
     * Ignores null, stock-like and crypto securities, and securities already in the option map, so
     * legs sharing a security share one subscription. An option quote that is already loaded fires
     * an event at once, since its values are already present. A futures security first releases
     * the held futures quote, so only one is ever kept, and then always fires.
     */
    private void subscribeOptionQuoteForSecurity(Security security) {
        if (null == security) return;

        AssetType assetType = security.getAssetType();
        if (assetType.isStockLike() || assetType.isCrypto()) return;
        // Futures securities are never stored in this map, so this check does not stop a futures
        // resubscribe.
        if (optionQuoteMap.containsKey(security)) return;
        if (assetType.isOptionLike()) {
            final OptionQuote optionQuote = quoteService.getOptionQuote(security);
            optionQuote.addObserver(Quote.Property.last, weakMarketChanged);
            optionQuote.addObserver(Quote.Property.bid, weakMarketChanged);
            optionQuote.addObserver(Quote.Property.ask, weakMarketChanged);
            optionQuoteMap.put(security, optionQuote);

            if (optionQuote.isLoaded()) trigger();
        }
        else if (assetType.isFutures()) {
            unsubscribeOptionQuoteForSecurity(security);
            final FuturesQuote futuresQuote = quoteService.getFuturesQuote(security);
            futuresQuote.addObserver(Quote.Property.last, weakMarketChanged);
            futuresQuote.addObserver(Quote.Property.bid, weakMarketChanged);
            futuresQuote.addObserver(Quote.Property.ask, weakMarketChanged);
            this.futuresQuote = futuresQuote;
            trigger();
        }
        else {
            throw new IllegalStateException("Unknown security: " + security);
        }
    }

    /**
     * Returns a read-only view, not a copy, so later subscriptions show through; it needs an order
     * entry to be set.
     */
    public Map<Security, OptionQuote> getOptionQuoteMap() {
        return Collections.unmodifiableMap(optionQuoteMap);
    }
}
