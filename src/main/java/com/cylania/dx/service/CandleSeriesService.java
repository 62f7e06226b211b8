/*
 * Manages the candle subscriptions that charts use. createSubscription builds one for a security,
 * aggregation and period. removeSubscription drops one and returns a boolean.
 * resubscribeToCandleData replays every current subscription.
 */
package com.cylania.dx.service;

import com.cylania.dx.model.ChartTimeAggregation;
import com.cylania.dx.model.ChartTimePeriod;
import com.cylania.dx.model.DXTimeSeriesSubscription;
import com.cylania.trade.model.Security;

/**
 * Candle subscriptions for charts, one per security and aggregation.
 */
public interface CandleSeriesService {

    DXTimeSeriesSubscription createSubscription(Security security, ChartTimeAggregation aggregation, ChartTimePeriod period);

    boolean removeSubscription(DXTimeSeriesSubscription subscription);

    /**
     * Subscribes every current subscription again from a start time computed now.
     */
    void resubscribeToCandleData();
}
