/*
 * Bridges a dxFeed endpoint to the app's run loop. connect builds one endpoint from the stored
 * stream URL and token, then creates five subscriptions on its feed and records them in a shared
 * list that close later closes and clears. Underlyings, option and IVR share one market-event
 * listener, while live and historical candles each have their own time-series listener. Callbacks
 * arriving on dxFeed threads are re-posted with runLoop.next, converted to app types and handed to
 * whichever listener was last set. Endpoint state changes are mapped to socket states and sent to
 * registered connection listeners. The subscribe methods need connect to have run first, since
 * they use the subscription fields it assigns.
 */
package com.cylania.runtime.dxfeed;

import com.devexperts.qd.qtp.QDEndpoint;
import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.net.DxEventType;
import com.cylania.dx.net.DxFeedNativeStreamer;
import com.cylania.dx.net.DxLinkSubscriptionLimitExceededException;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.net.SocketStateSupport;
import com.cylania.preference.ui.DesktopQuoteUpdateInterval;
import com.cylania.util.DoughLogger;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.RequestState;
import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedEventListener;
import com.dxfeed.api.DXFeedSubscription;
import com.dxfeed.api.DXFeedTimeSeriesSubscription;
import com.dxfeed.api.impl.DXEndpointImpl;
import com.dxfeed.event.market.MarketEvent;
import com.dxfeed.event.market.Profile;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Summary;
import com.dxfeed.event.market.TradeBase;
import com.dxfeed.event.option.Greeks;
import com.dxfeed.event.option.TheoPrice;

import dagger.Reusable;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import tasty.common.util.LambdaUtil;
import tasty.runloop.RunLoop;

/**
 * One instance holds at most one endpoint at a time; a null dxEndpoint is the closed state that
 * the guards below check.
 */
@Reusable
public class DxFeedNativeQuoteStreamerImpl implements DxFeedNativeStreamer {

    /**
     * The first %s receives streamUrl and the second authToken, in that order, through
     * createFullUrl.
     */
    public static final String DXLINK_URL_PATTERN = "(dxlink:%s[login=dxlink:%s])";

    private final DoughLogger logger;

    /**
     * Kept as a field so that close can remove the same instance that connect added.
     */
    private final PropertyChangeListener endpointStateChangeListener;
    /**
     * Holds every subscription created by connect, in creation order; closeSubscriptions closes it
     * and empties it.
     */
    private final List<DXFeedSubscription<?>> subscriptions = new ArrayList<>();
    /**
     * Notified in insertion order; a listener added twice is called twice, and remove drops only
     * its first occurrence.
     */
    private final List<ConnectionStateListener> connectionStateListeners = new ArrayList<>();
    /**
     * A single bridge shared by the underlyings, option and IVR subscriptions, so all their events
     * reach the one marketEventListener.
     */
    private final DXFeedEventListener<MarketEvent> dxMarketEventListener;
    private final DXFeedEventListener<com.dxfeed.event.candle.Candle> dxCandleEventListener;
    private final DXFeedEventListener<com.dxfeed.event.candle.Candle> dxHistoricalCandleEventListener;

    /**
     * Set through the setters and read by the bridge lambdas at callback time, so a replacement
     * takes effect for the next batch; while null, incoming batches are dropped.
     */
    private MarketEventListener marketEventListener;
    private CandleEventListener candleEventListener;
    private CandleEventListener historicalCandleEventListener;

    /**
     * Assigned by connect; the subscribe and unsubscribe methods use these without a null check.
     */
    private DXFeedTimeSeriesSubscription<com.dxfeed.event.candle.Candle> candleSubscription;
    private DXFeedTimeSeriesSubscription<com.dxfeed.event.candle.Candle> historicalCandleSubscription;
    private DXFeedSubscription<MarketEvent> underlyingsSubscription;
    private DXFeedSubscription<MarketEvent> optionSubscription;
    private DXFeedSubscription<TradeBase> ivrSubscription;
    /**
     * Null means closed or never connected; connect, close and the guards in reconnect, pause,
     * isClosed and getDxFeed all key off it.
     */
    private DXEndpointImpl dxEndpoint;
    /**
     * Stored so that reconnect can rebuild the URL with a fresh token while keeping the same
     * stream URL.
     */
    private String streamUrl;
    private String authToken;

    @Inject
    public DxFeedNativeQuoteStreamerImpl(
            final RunLoop runLoop,
            final DoughLoggerFactory loggerFactory
    ) {
        this.logger = loggerFactory.getLogger(DxFeedNativeQuoteStreamerImpl.class);

        // Runs on the feed's callback thread: the early null check avoids posting work when nobody
        // listens, and the conversion is deferred to the run loop.
        this.dxMarketEventListener = (events) -> {
            if (null == this.marketEventListener) {
                return;
            }

            runLoop.next(() -> {
                for (MarketEvent event : events) {
                    // Event types that toAdapter does not recognise come back as null and are
                    // skipped, so a batch can yield fewer handle calls than it has events.
                    final MarketEventAdapter adapter = toAdapter(event);
                    if (null == adapter) {
                        continue;
                    }
                    this.marketEventListener.handle(adapter);
                }
            });
        };

        this.dxCandleEventListener = (events) -> {
            if (null == this.candleEventListener) {
                return;
            }

            runLoop.next(() -> {
                // Each dxFeed Candle is copied into a CandleEvent, and the whole batch goes to the
                // listener as one list in the order received.
                final List<CandleEvent> doughEvents = (List<CandleEvent>) events.stream()
                        .map(DxFeedNativeQuoteStreamerImpl::toCandleEvent)
                        .collect(LambdaUtil.toArrayList(events));
                this.candleEventListener.handle(doughEvents);
            });
        };

        // Same as the chart candles, for the historical candle subscription.
        this.dxHistoricalCandleEventListener = (events) -> {
            if (null == this.historicalCandleEventListener) {
                return;
            }

            runLoop.next(() -> {
                final List<CandleEvent> doughEvents = (List<CandleEvent>) events.stream()
                        .map(DxFeedNativeQuoteStreamerImpl::toCandleEvent)
                        .collect(LambdaUtil.toArrayList(events));
                this.historicalCandleEventListener.handle(doughEvents);
            });
        };

        // The new state is read from the property-change event at once, then conversion and
        // notification happen on the run loop; a null state converts to null and is passed to
        // listeners as is.
        this.endpointStateChangeListener = (event) -> {
            final DXEndpoint.State newValue = (DXEndpoint.State) event.getNewValue();
            runLoop.next(() -> {
                final SocketStateSupport.State socketState = convert(newValue);
                this.connectionStateListeners.forEach((listener) -> listener.changed(socketState));
            });
        };
    }

    @Override
    public void setMarketEventListener(final MarketEventListener marketEventListener) {
        this.marketEventListener = marketEventListener;
    }

    @Override
    public void setCandleEventListener(final CandleEventListener listener) {
        this.candleEventListener = listener;
    }

    @Override
    public void setHistoricalCandleEventListener(final CandleEventListener listener) {
        this.historicalCandleEventListener = listener;
    }

    @Override
    public RequestState connect(final String streamUrl, final String authToken) {
        // A second connect keeps the existing endpoint, ignores the new URL and token, and still
        // reports success.
        if (null != this.dxEndpoint) {
            this.logger.warn("Streamer already connected");
            return RequestState.success();
        }

        // Must be stored before createEndpoint, which builds the URL from these fields.
        this.streamUrl = streamUrl;
        this.authToken = authToken;

        this.dxEndpoint = createEndpoint();
        this.dxEndpoint.addStateChangeListener(this.endpointStateChangeListener);
        final DXFeed dxFeed = this.dxEndpoint.getFeed();

        // Each DxEventType maps to an array of dxFeed event classes; the three market
        // subscriptions go through createSubscription, which also registers them in subscriptions.
        final Class[] underlyingsEventTypes = DxFeedEventTypeMapper.mapEventTypes(DxEventType.UNDERLYINGS);
        this.underlyingsSubscription = createSubscription(dxFeed, underlyingsEventTypes, this.dxMarketEventListener);

        final Class[] optionEventTypes = DxFeedEventTypeMapper.mapEventTypes(DxEventType.OPTION);
        this.optionSubscription = createSubscription(dxFeed, optionEventTypes, this.dxMarketEventListener);

        final Class[] ivrEventTypes = DxFeedEventTypeMapper.mapEventTypes(DxEventType.IVR);
        this.ivrSubscription = createSubscription(dxFeed, ivrEventTypes, this.dxMarketEventListener);

        final Class[] candleEventTypes = DxFeedEventTypeMapper.mapEventTypes(DxEventType.CANDLE);
        // Candles use time-series subscriptions, which take a from-time; they bypass
        // createSubscription, so they are added to subscriptions here by hand.
        this.candleSubscription = dxFeed.createTimeSeriesSubscription(candleEventTypes);
        this.candleSubscription.addEventListener(this.dxCandleEventListener);
        this.subscriptions.add(this.candleSubscription);

        // Uses the same event classes as the live candles but a separate subscription and
        // listener, so the two can carry different symbols and from-times.
        this.historicalCandleSubscription = dxFeed.createTimeSeriesSubscription(candleEventTypes);
        this.historicalCandleSubscription.addEventListener(this.dxHistoricalCandleEventListener);
        this.subscriptions.add(this.historicalCandleSubscription);

        return RequestState.success();
    }

    @Override
    public RequestState close() {
        if (null == this.dxEndpoint) {
            this.logger.warn("Streamer already closed");
            return RequestState.success();
        }

        // Subscriptions are closed before the endpoint, and the state listener is removed before
        // close, so the resulting CLOSED transition is not forwarded to connection listeners.
        closeSubscriptions(this.subscriptions);
        this.dxEndpoint.removeStateChangeListener(this.endpointStateChangeListener);
        this.dxEndpoint.close();
        // Nulling the endpoint lets a later connect build a fresh one.
        this.dxEndpoint = null;
        return RequestState.success();
    }

    @Override
    public RequestState reconnect(final String authToken) {
        if (null == this.dxEndpoint) {
            return RequestState.error("Unable to reconnect, streamer is closed");
        }
        // Only the token changes; disconnect and then connect on the same endpoint reuse the same
        // feed and subscription objects, with the URL rebuilt from the stored streamUrl plus the
        // new token.
        this.authToken = authToken;
        this.dxEndpoint.disconnect();
        this.dxEndpoint.connect(createFullUrl());
        return RequestState.success();
    }

    private String createFullUrl() {
        return String.format(DXLINK_URL_PATTERN, this.streamUrl, this.authToken);
    }

    @Override
    public RequestState pause() {
        if (null == this.dxEndpoint) {
            return RequestState.error("Unable to pause, streamer is closed");
        }
        // Disconnects without closing, so the endpoint stays available for reconnect; its
        // NOT_CONNECTED state makes isClosed report true.
        this.dxEndpoint.disconnect();
        return RequestState.success();
    }

    @Override
    public boolean isClosed() {
        if (null == this.dxEndpoint) {
            return true;
        }
        final DXEndpoint.State state = this.dxEndpoint.getState();
        // NOT_CONNECTED counts as closed, so after pause, subscribeToOptionData refuses new
        // symbols.
        return state == DXEndpoint.State.CLOSED || state == DXEndpoint.State.NOT_CONNECTED;
    }

    @Override
    public ConnectionStateListener addConnectionStateListener(final ConnectionStateListener connectionStateListener) {
        this.connectionStateListeners.add(connectionStateListener);
        // Returns its argument so that callers can keep the handle for a later removal.
        return connectionStateListener;
    }

    @Override
    public boolean removeConnectionStateListener(final ConnectionStateListener connectionStateListener) {
        return this.connectionStateListeners.remove(connectionStateListener);
    }

    public int getSubscriptionCount() {
        // Sums the subscription sizes of the ticker, stream and history collectors of the
        // underlying QD endpoint; dxEndpoint is dereferenced directly, so an open endpoint is
        // required.
        final QDEndpoint qdEndpoint = this.dxEndpoint.getQDEndpoint();
        final int tickerSubscriptionSize = qdEndpoint.getTicker().getSubscriptionSize();
        final int streamSubscriptionSize = qdEndpoint.getStream().getSubscriptionSize();
        final int historySubscriptionSize = qdEndpoint.getHistory().getSubscriptionSize();
        return tickerSubscriptionSize + streamSubscriptionSize + historySubscriptionSize;
    }

    @Override
    public RequestState subscribeToStockData(final Collection<String> symbols) {
        // IVR symbols derived from the same collection are added alongside, and the limit check
        // runs after both adds, so the symbols stay subscribed even when it throws.
        this.underlyingsSubscription.addSymbols(symbols);
        this.ivrSubscription.addSymbols(DXSymbolUtil.toIvrSymbols(symbols));
        checkSubscriptionLimit();
        return RequestState.success();
    }

    @Override
    public RequestState unsubscribeFromStockData(final Collection<String> symbols) {
        // Mirrors subscribeToStockData without a limit check, since removals only lower the count.
        this.underlyingsSubscription.removeSymbols(symbols);
        this.ivrSubscription.removeSymbols(DXSymbolUtil.toIvrSymbols(symbols));
        return RequestState.success();
    }

    @Override
    public RequestState subscribeToOptionData(final Collection<String> symbols) {
        // Among the subscribe methods, only this one checks isClosed, and it returns an error
        // instead of throwing.
        if (isClosed()) {
            return RequestState.error("Unable to subscribe, streamer is closed");
        }
        this.optionSubscription.addSymbols(symbols);
        checkSubscriptionLimit();
        return RequestState.success();
    }

    @Override
    public RequestState unsubscribeFromOptionData(final Collection<String> symbols) {
        this.optionSubscription.removeSymbols(symbols);
        return RequestState.success();
    }

    @Override
    public RequestState subscribeToFuturesData(final Collection<String> symbols) {
        // Futures and crypto share the underlyings subscription with stocks but add no IVR
        // symbols.
        this.underlyingsSubscription.addSymbols(symbols);
        checkSubscriptionLimit();
        return RequestState.success();
    }

    @Override
    public RequestState unsubscribeFromFuturesData(final Collection<String> symbols) {
        this.underlyingsSubscription.removeSymbols(symbols);
        return RequestState.success();
    }

    @Override
    public RequestState subscribeToCryptoData(final Collection<String> symbols) {
        this.underlyingsSubscription.addSymbols(symbols);
        checkSubscriptionLimit();
        return RequestState.success();
    }

    @Override
    public RequestState unsubscribeFromCryptoData(final Collection<String> symbols) {
        this.underlyingsSubscription.removeSymbols(symbols);
        return RequestState.success();
    }

    @Override
    public RequestState subscribeToCandleData(final String eventSymbol, final long startTime) {
        // The from-time is set on the whole subscription before the symbol is added, so it applies
        // to every candle symbol the subscription holds, not just this one.
        this.candleSubscription.setFromTime(startTime);
        this.candleSubscription.addSymbols(eventSymbol);
        return RequestState.success();
    }

    @Override
    public RequestState unsubscribeFromCandleData(final String eventSymbol, final long startTime) {
        this.candleSubscription.setFromTime(startTime);
        this.candleSubscription.removeSymbols(eventSymbol);
        return RequestState.success();
    }

    @Override
    public RequestState subscribeToHistoricalCandles(final String eventSymbol, final long fromTime) {
        this.historicalCandleSubscription.setFromTime(fromTime);
        this.historicalCandleSubscription.addSymbols(eventSymbol);
        return RequestState.success();
    }

    @Override
    public RequestState unsubscribeFromHistoricalCandles(final String eventSymbol, final long fromTime) {
        // The from-time is set even when removing, which replaces the value used by any historical
        // symbols that remain.
        this.historicalCandleSubscription.setFromTime(fromTime);
        this.historicalCandleSubscription.removeSymbols(eventSymbol);
        return RequestState.success();
    }

    private void checkSubscriptionLimit() {

        // The check is inclusive: for example, 30000 ticker plus 15000 stream plus 5000 history
        // totals 50000, which already throws.
        final int total = getSubscriptionCount();
        if (total >= 50000) {
            throw new DxLinkSubscriptionLimitExceededException();
        }
    }

    private DXEndpointImpl createEndpoint() {
        // Builds a FEED-role endpoint using the fastest aggregation period from
        // DesktopQuoteUpdateInterval and starts connecting to the formatted URL; the cast to
        // DXEndpointImpl is what gives access to getQDEndpoint.
        return (DXEndpointImpl) DXEndpoint.newBuilder()
                .withName("tasty-boulangerie")
                .withRole(DXEndpoint.Role.FEED)
                .withProperty("dxfeed.aggregationPeriod", DesktopQuoteUpdateInterval.FASTEST.getAggregationPeriod())
                .build()
                .connect(createFullUrl());
    }

    /**
     * Get {@link DXFeed} from dxLink Endpoint.
     *
     * @return {@link DXFeed}
     */
    public DXFeed getDxFeed() {
        // Throws when closed rather than returning null.
        if (null == this.dxEndpoint) {
            throw new IllegalStateException();
        }
        return this.dxEndpoint.getFeed();
    }

    private static SocketStateSupport.State convert(final DXEndpoint.State newValue) {
        // A null state passes through as null. NOT_CONNECTED and CONNECTING both map to NONE, so
        // listeners cannot tell a paused endpoint from one still connecting, and any other value
        // reaches the throw.
        if (null == newValue) {
            return null;
        }
        switch (newValue) {
            case NOT_CONNECTED:
            case CONNECTING:
                return SocketStateSupport.State.NONE;
            case CONNECTED:
                return SocketStateSupport.State.OPEN;
            case CLOSED:
                return SocketStateSupport.State.CLOSE;
        }
        throw new IllegalStateException("Unknown state: " + newValue);
    }

    /**
     * Creates and registers the subscription through the two-argument overload, then attaches the
     * listener.
     */
    @SuppressWarnings("unchecked")
    private <T> DXFeedSubscription<T> createSubscription(
            final DXFeed feed,
            final Class<? extends T>[] eventTypes,
            final DXFeedEventListener<? super T> listener
    ) {
        final DXFeedSubscription<T> subscription = createSubscription(feed, eventTypes);
        subscription.addEventListener(listener);
        return subscription;
    }

    private <T> DXFeedSubscription<T> createSubscription(
            final DXFeed feed, final Class<? extends T>[] eventTypes
    ) {
        final DXFeedSubscription<T> subscription = feed.createSubscription(eventTypes);
        this.subscriptions.add(subscription);
        return subscription;
    }

    private static void closeSubscriptions(final List<DXFeedSubscription<?>> subscriptions) {
        // Clears the list after closing each entry, so a later connect starts from an empty list.
        for (final DXFeedSubscription<?> subscription : subscriptions) {
            subscription.close();
        }
        subscriptions.clear();
    }

    private static MarketEventAdapter toAdapter(final MarketEvent dxEvent) {
        // Checked in this order; an event matching none of the six types yields null, which the
        // market bridge skips.
        if (dxEvent instanceof Quote) {
            return new QuoteAdapterImpl((Quote) dxEvent);
        }
        if (dxEvent instanceof TradeBase) {
            return new TradeBaseAdapterImpl((TradeBase) dxEvent);
        }
        if (dxEvent instanceof Summary) {
            return new SummaryAdapterImpl((Summary) dxEvent);
        }
        if (dxEvent instanceof Profile) {
            return new ProfileAdapterImpl((Profile) dxEvent);
        }
        if (dxEvent instanceof Greeks) {
            return new GreeksAdapterImpl((Greeks) dxEvent);
        }
        if (dxEvent instanceof TheoPrice) {
            return new TheoPriceAdapterImpl((TheoPrice) dxEvent);
        }
        return null;
    }

    private static CandleEvent toCandleEvent(final com.dxfeed.event.candle.Candle candle) {
        // Copies the fields one to one; the candle time, in milliseconds, becomes a Date.
        final CandleEvent candleEvent = new CandleEvent();

        candleEvent.setEventSymbol(candle.getEventSymbol().toString());
        candleEvent.setIndex(candle.getIndex());
        candleEvent.setCount(candle.getCount());
        candleEvent.setOpen(candle.getOpen());
        candleEvent.setHigh(candle.getHigh());
        candleEvent.setLow(candle.getLow());
        candleEvent.setClose(candle.getClose());
        candleEvent.setVolume(candle.getVolume());
        candleEvent.setVwap(candle.getVWAP());
        candleEvent.setBidVolume(candle.getBidVolume());
        candleEvent.setAskVolume(candle.getAskVolume());
        candleEvent.setSequence(candle.getSequence());
        candleEvent.setEventId(candle.getEventId());
        candleEvent.setTime(new Date(candle.getTime()));

        return candleEvent;
    }
}
