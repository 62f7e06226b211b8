/*
 * Defers quote subscribe and unsubscribe requests to the dxFeed streamer by collecting them in
 * four debounce queues on the given RunLoop, one per request kind. The public subscribe methods
 * and option unsubscribe only add to a queue. Each queue's callback later hands the gathered
 * quotes, with BATCH_SIZE, to ListBatchUtil, which forwards them to the inherited DXQuoteService
 * method. Failed subscriptions are fed back through the overrides, so they wait in the queues
 * again. pause and resume act on all four queues together.
 */
package com.cylania.ui.dx.net;

import com.cylania.dx.net.DXFeedStreamer;
import com.cylania.dx.service.DXQuoteService;
import com.cylania.service.QuoteSnapshotService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.FuturesQuote;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.model.DebounceQueue;
import com.cylania.util.ListBatchUtil;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

import tasty.runloop.RunLoop;

@Reusable
public class RunLoopDxQuoteService extends DXQuoteService {

    /**
     * Shared by all four queue callbacks as the batch size given to ListBatchUtil.
     */
    private static final int BATCH_SIZE = 500;

    /**
     * Built once in the constructor and owned by this instance; the first three carry
     * subscriptions and the last carries option unsubscriptions.
     */
    private final DebounceQueue<UnderlyingQuote> stockQuotesSubscribe;
    private final DebounceQueue<OptionQuote> optionQuotesSubscribe;
    private final DebounceQueue<FuturesQuote> futuresQuotesSubscribe;
    private final DebounceQueue<OptionQuote> optionQuotesUnsubscribe;

    /**
     * This is the constructor Dagger uses; with no futures contract helper injected, it delegates
     * with a Wrapped holding null.
     */
    @Inject
    public RunLoopDxQuoteService(final RunLoop runLoop,
                                 @Named("stockSnapshotService") final QuoteSnapshotService<UnderlyingQuote> stockQuoteSnapshotService,
                                 final DXFeedStreamer dxFeedStreamer) {
        this(runLoop, stockQuoteSnapshotService, dxFeedStreamer, new FuturesContractHelper.Wrapped(null));
    }

    /**
     * Maps a continuous future to its active contract, and a future to its ETF equivalent,
     * through the given contracts.
     */
    public RunLoopDxQuoteService(final RunLoop runLoop,
                                 final QuoteSnapshotService<UnderlyingQuote> stockQuoteSnapshotService,
                                 final DXFeedStreamer dxFeedStreamer,
                                 final FuturesContractHelper.Wrapped futuresContractHelper) {
        super(stockQuoteSnapshotService, dxFeedStreamer, futuresContractHelper);

        // The callbacks call super, not this: the overrides below only enqueue, so calling them
        // here would put the quotes back into the same queue instead of reaching the streamer.
        this.stockQuotesSubscribe = new DebounceQueue<>(runLoop, 100, 25L, (quotes) -> {
            ListBatchUtil.processInBatches(quotes, BATCH_SIZE, (quote) -> super.subscribeToStockData(quote));
        });
        this.optionQuotesSubscribe = new DebounceQueue<>(runLoop, 25, 100L, (quotes) -> {
            ListBatchUtil.processInBatches(quotes, BATCH_SIZE, (quote) -> super.subscribeToOptionData(quote));
        });
        this.futuresQuotesSubscribe = new DebounceQueue<>(runLoop, 25, 25L, (quotes) -> {
            ListBatchUtil.processInBatches(quotes, BATCH_SIZE, (quote) -> super.subscribeToFuturesData(quote));
        });
        this.optionQuotesUnsubscribe = new DebounceQueue<>(runLoop, 25, 75L, (quotes) -> {
            ListBatchUtil.processInBatches(quotes, BATCH_SIZE, (quote) -> super.unsubscribeOptionQuotes(quote));
        });
    }

    /**
     * Retries by passing the quotes back through the overrides, so they go through the debounce
     * queue again; state is not read. The class is compared by identity, so any other token,
     * including a subclass of these three, throws IllegalStateException. The unchecked casts hold
     * only if quoteClass matches the element type of quotes.
     */
    @Override
    protected <T extends Quote> void handleQuotesSubscribeFailed(final Class<T> quoteClass,
                                                                 final Collection<T> quotes,
                                                                 final RequestState state) {
        if (quoteClass == UnderlyingQuote.class) {
            subscribeToStockData((Collection<UnderlyingQuote>) quotes);
        } else if (quoteClass == OptionQuote.class) {
            subscribeToOptionData((Collection<OptionQuote>) quotes);
        } else if (quoteClass == FuturesQuote.class) {
            subscribeToFuturesData((Collection<FuturesQuote>) quotes);
        } else {
            throw new IllegalStateException("Unknown class: " + quoteClass);
        }
    }

    /**
     * Returns as soon as the quotes are queued; the base class sees them only when the queue
     * invokes its callback.
     */
    @Override
    public <T extends UnderlyingQuote> void subscribeToStockData(final Collection<T> quotesToSubscribe) {
        stockQuotesSubscribe.add(quotesToSubscribe);
    }

    @Override
    public void subscribeToOptionData(final Collection<OptionQuote> quotesToSubscribe) {
        optionQuotesSubscribe.add(quotesToSubscribe);
    }

    @Override
    public void subscribeToFuturesData(final Collection<FuturesQuote> quotesToSubscribe) {
        futuresQuotesSubscribe.add(quotesToSubscribe);
    }

    @Override
    public void unsubscribeStockQuotes(final Collection<StockQuote> quotes) {
    }

    @Override
    public void unsubscribeOptionQuotes(final Collection<OptionQuote> quotes) {
        optionQuotesUnsubscribe.add(quotes);
    }

    @Override
    public void unsubscribeFuturesQuotes(final Collection<FuturesQuote> quotes) {
    }

    /**
     * Pauses every queue, unsubscribe included; what happens to quotes added during a pause is up
     * to DebounceQueue.
     */
    public void pause() {
        stockQuotesSubscribe.pause();
        optionQuotesSubscribe.pause();
        futuresQuotesSubscribe.pause();
        optionQuotesUnsubscribe.pause();
    }

    /**
     * Resumes the same four queues in the same order as pause().
     */
    public void resume() {
        stockQuotesSubscribe.resume();
        optionQuotesSubscribe.resume();
        futuresQuotesSubscribe.resume();
        optionQuotesUnsubscribe.resume();
    }
}
