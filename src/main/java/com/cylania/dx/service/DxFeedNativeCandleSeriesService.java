/*
 * Keeps one candle time-series subscription per event symbol and feeds streamed candle events into
 * it. The constructor registers a listener on the streamer. The listener groups each batch of
 * events by symbol, skips symbols that have no subscription, drops candles older than that
 * subscription's start time and appends the rest. createSubscription returns an existing entry for
 * the same symbol or asks the streamer for a new one. removeSubscription unsubscribes and forgets
 * it, and resubscribeToCandleData asks again for every stored symbol. The listener and all three
 * methods share the same HashMap.
 */
package com.cylania.dx.service;

import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.model.ChartTimeAggregation;
import com.cylania.dx.model.ChartTimePeriod;
import com.cylania.dx.model.DXTimeSeriesSubscription;
import com.cylania.dx.net.DxFeedNativeStreamer;
import com.cylania.trade.model.Candlestick;
import com.cylania.trade.model.Security;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

@Reusable
public class DxFeedNativeCandleSeriesService implements CandleSeriesService {
    private final DxFeedNativeStreamer quoteStreamer;
    private final Map<String, DXTimeSeriesSubscription> subscriptions;

    @Inject
    public DxFeedNativeCandleSeriesService(DxFeedNativeStreamer quoteStreamer) {
        this.subscriptions = new HashMap<>();
        this.quoteStreamer = quoteStreamer;

        quoteStreamer.setCandleEventListener(candles -> {
            // A LinkedHashMap keeps symbols in first-seen order, and each list keeps its batch
            // order, so candles are appended in arrival order.
            Map<String, List<Candlestick>> stickMap = new LinkedHashMap<>();
            for(CandleEvent candle : candles) {
                String eventSymbol = candle.getEventSymbol();
                DXTimeSeriesSubscription subscription = subscriptions.get(eventSymbol);
                // Skips events for symbols never subscribed or already removed, so nothing is kept
                // for them.
                if(null == subscription) {
                    continue;
                }
                stickMap.computeIfAbsent(eventSymbol, k -> new ArrayList<>())
                        .add(DxCandleSeriesService.toCandlestick(candle));
            }

            for(Map.Entry<String, List<Candlestick>> entry : stickMap.entrySet()) {
                DXTimeSeriesSubscription subscription = subscriptions.get(entry.getKey());
                // Keeps candles at or after the start time, using >=. With a start of 1000,
                // candles at 900 and 1000 leave only the one at 1000. The list may end up empty.
                List<Candlestick> filteredCandleSticks = entry.getValue()
                        .stream()
                        .filter(candlestick -> candlestick.getTimestampMillis() >= subscription.getStartTimeMillis())
                        .collect(Collectors.toList());
                subscription.getData().appendUnique(filteredCandleSticks);
            }
        });
    }

    @Override
    public DXTimeSeriesSubscription createSubscription(Security security, ChartTimeAggregation aggregation, ChartTimePeriod period) {
        // The key depends only on security and aggregation. A second call with the same pair but
        // another period returns the first subscription, with its original period and start time.
        String eventSymbol = DxCandleSeriesService.toEventSymbol(security, aggregation);
        DXTimeSeriesSubscription subscription = subscriptions.get(eventSymbol);
        if(null != subscription) {
            return subscription;
        }
        // The period turns the current clock time into the earliest candle time to request. The
        // same value is stored on the subscription for later filtering and unsubscribing.
        long startTime = period.toStartTime(System.currentTimeMillis());
        RequestState subscriptionRequestState = quoteStreamer.subscribeToCandleData(eventSymbol, startTime);
        subscription = new DXTimeSeriesSubscription(eventSymbol, security, aggregation, period, startTime, subscriptionRequestState, null);
        subscriptions.put(eventSymbol, subscription);
        return subscription;
    }

    @Override
    public boolean removeSubscription(DXTimeSeriesSubscription subscription) {
        String eventSymbol = subscription.getEventSymbol();
        // Lookup is by symbol only, so any subscription object with a stored symbol removes the
        // stored entry.
        if(!subscriptions.containsKey(eventSymbol)) {
            return false;
        }
        // Unsubscribes with the start time kept on the subscription, which is the one chosen when
        // it was created.
        quoteStreamer.unsubscribeFromCandleData(eventSymbol, subscription.getStartTimeMillis());
        subscriptions.remove(eventSymbol);
        return true;
    }

    @Override
    public void resubscribeToCandleData() {
        for(Map.Entry<String, DXTimeSeriesSubscription> entry : subscriptions.entrySet()) {
            DXTimeSeriesSubscription subscription = entry.getValue();
            String eventSymbol = entry.getKey();
            // Each symbol gets a fresh start time from the current clock. The stored subscription
            // keeps its old start time, which the listener still uses to filter.
            long startTime = subscription.getChartTimePeriod().toStartTime(System.currentTimeMillis());
            RequestState newSubscriptionRequestState = quoteStreamer.subscribeToCandleData(eventSymbol, startTime);
            RequestState oldSubscriptionRequestState = subscription.getSubscriptionRequestState();
            // The old request state is reset before the new request is linked to it. Holders of
            // the subscription's state object then see the new request's completion through that
            // same object.
            oldSubscriptionRequestState.resetRequestState();
            newSubscriptionRequestState.addCompleteListener(oldSubscriptionRequestState::syncWithAnotherRequest);
        }
    }
}
