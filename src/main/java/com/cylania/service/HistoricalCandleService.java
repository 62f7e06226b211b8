/*
 * Contract for starting and stopping historical candle subscriptions per symbol, with candleEvent
 * as its one property key.
 */
package com.cylania.service;

import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;

public interface HistoricalCandleService extends Bouleable {

    void unsubscribeFromHistoricalCandles(String symbol);

    void subscribeToHistoricalCandles(String symbol);

    enum Property implements Key {
        candleEvent
    }
}
