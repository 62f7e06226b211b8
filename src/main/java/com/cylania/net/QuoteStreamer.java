/*
 * Subscription contract for streamed market quotes. Stocks and options are keyed by ticker,
 * futures and crypto by root, each with a subscribe and unsubscribe pair that returns a
 * RequestState. The order book and historical candle methods are defaults that an implementation
 * may override.
 */
package com.cylania.net;

import com.cylania.util.RequestState;

import java.util.Collection;

public interface QuoteStreamer {

    RequestState subscribeToStockData(Collection<String> tickers);
    RequestState unsubscribeFromStockData(Collection<String> tickers);

    RequestState subscribeToOptionData(Collection<String> tickers);
    RequestState unsubscribeFromOptionData(Collection<String> tickers);

    RequestState subscribeToFuturesData(Collection<String> roots);
    RequestState unsubscribeFromFuturesData(Collection<String> roots);

    RequestState subscribeToCryptoData(Collection<String> roots);
    RequestState unsubscribeFromCryptoData(Collection<String> roots);

    /**
     * Order book and historical candle streams are optional; a streamer without them throws
     * UnsupportedOperationException.
     */
    default RequestState subscribeToOrders(String instrument, Collection<String> sources) {
        throw new UnsupportedOperationException("subscribeToOrders not implemented");
    }

    /**
     * Takes the same instrument and sources as subscribeToOrders, so a caller can pass back the
     * arguments it subscribed with.
     */
    default RequestState unsubscribeFromOrders(String instrument, Collection<String> sources) {
        throw new UnsupportedOperationException("unsubscribeFromOrders not implemented");
    }

    default RequestState subscribeToHistoricalCandles(String eventSymbol, long fromTime) {
        throw new UnsupportedOperationException("subscribeToHistoricalCandles not implemented");
    }

    /**
     * Takes the same eventSymbol and fromTime as subscribeToHistoricalCandles.
     */
    default RequestState unsubscribeFromHistoricalCandles(String eventSymbol, long fromTime) {
        throw new UnsupportedOperationException("unsubscribeFromHistoricalCandles not implemented");
    }
}
