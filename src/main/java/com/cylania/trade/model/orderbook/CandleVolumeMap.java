/*
 * Groups candle events by price string and keeps at most one candle per index for each price. It
 * can sum volume for a single price or across all prices. reset empties the map for reuse.
 */
package com.cylania.trade.model.orderbook;

import com.cylania.boule.BouleObject;
import com.cylania.dx.model.CandleEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CandleVolumeMap extends BouleObject {
    private final Map<String, List<CandleEvent>> candleMap;

    public CandleVolumeMap() {
        candleMap = new HashMap<>();
    }

    public void add(String price, CandleEvent candleEvent) {
        // Null or empty prices are dropped silently, so their volume never reaches any sum.
        if(price == null || price.isEmpty()) {
            return;
        }

        candleMap.computeIfAbsent(price, k -> new ArrayList<>());
        List<CandleEvent> candleEvents = candleMap.get(price);
        CandleEvent foundCandleEvent = candleEvents.stream().filter(x -> x.getIndex() == candleEvent.getIndex()).findFirst().orElse(null);
        // Example: with index 5 stored at volume 10, a new index 5 candle with volume 7 is
        // ignored, while one with volume 12 replaces it and moves to the end of the list.
        if(foundCandleEvent != null) {
            // If the new candle has more volume, update the existing candle
            if(candleEvent.getVolume() > foundCandleEvent.getVolume()) {
                candleEvents.remove(foundCandleEvent);
                candleEvents.add(candleEvent);
            }
        } else {
            // If the candle is not found, add it
            candleMap.get(price).add(candleEvent);
        }
    }

    public long sum(String price) {
        List<CandleEvent> candleEvents = candleMap.get(price);

        if(candleEvents == null) {
            // A price never added yields 0 rather than failing.
            return 0;
        }

        return candleEvents.stream().mapToLong(CandleEvent::getVolume).sum();
    }

    public long sumAll() {
        return candleMap.values().stream()
            .flatMap(Collection::stream)
            .mapToLong(CandleEvent::getVolume)
            .sum();
    }

    public void reset() {
        candleMap.clear();
    }
}
