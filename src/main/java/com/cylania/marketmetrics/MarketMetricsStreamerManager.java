package com.cylania.marketmetrics;

import com.cylania.boule.Observer;
import com.cylania.service.QuoteService;
import com.cylania.service.QuoteServiceEvent;

import dagger.Reusable;

import javax.inject.Inject;

/**
 * Listens to the quote service and, on each stock subscription, subscribes the
 * market metrics streamer to the same quotes.
 *
 */
@Reusable
public class MarketMetricsStreamerManager {

    /**
     * Registration happens in the constructor, so creating an instance is its whole effect. Each
     * instance adds its own observer, and none is removed here.
     */
    @Inject
    public MarketMetricsStreamerManager(final QuoteService quoteService, final MarketMetricsStreamer marketMetricsStreamer) {
        quoteService.addObserver(QuoteServiceEvent.Type.stockSubscribe, new Observer<QuoteServiceEvent>() {
            @Override
            public void observe(QuoteServiceEvent event) {
                marketMetricsStreamer.subscribeToQuotes(event.getQuotes());
            }
        });
    }

}
