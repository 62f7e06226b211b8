/*
 * Describes one candle subscription: the event symbol, security, aggregation, period and start
 * time it was made for, plus its request state and the collection the candles arrive in. The
 * candles are held in an array-backed map keyed by each candle's index; the map starts empty, and
 * this class never fills it. ChartState stores the current instance, and ChartStateDataEventer
 * observes getData.
 */
package com.cylania.dx.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.dx.service.DxCandleSeriesService;
import com.cylania.trade.model.Candlestick;
import com.cylania.trade.model.Security;
import com.cylania.ui.model.PriceHistoryChartPeriod;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;
import com.cylania.util.RequestState;

import java.util.Date;

import jsinterop.annotations.JsProperty;

public class DXTimeSeriesSubscription {

    private final String eventSymbol;
    private final Security security;
    private final PriceHistoryChartPeriod period;
    private final ChartTimeAggregation chartTimeAggregation;
    private final ChartTimePeriod chartTimePeriod;
    private final Date startTime;
    private final long startTimeMillis;
    private final RequestState subscriptionRequestState;

    /**
     * Keys come from Candlestick.getIndex; set throws, so a candle's key can only be read, never
     * assigned through the map.
     */
    private final ArrayProxyMap<Long, Candlestick> data = new ArrayProxyMap<>(Candlestick.class, new KeyAccessor<Long, Candlestick>() {
        @Override
        public Long get(Candlestick object) {
            return object.getIndex();
        }
        @Override
        public void set(Candlestick object, Long value) {
            throw new UnsupportedOperationException();
        }
    }, ArrayProxyMap.noCreator());

    /**
     * Legacy constructor: derives aggregation and period from the older PriceHistoryChartPeriod
     * through DxCandleSeriesService, and takes the millisecond start from the given Date, which
     * therefore cannot be null.
     */
    @Deprecated
    public DXTimeSeriesSubscription(String eventSymbol, Security security, PriceHistoryChartPeriod period, Date startTime, RequestState subscriptionRequestState) {
        this.eventSymbol = eventSymbol;
        this.security = security;
        this.period = period;
        this.startTime = startTime;
        this.startTimeMillis = startTime.getTime();
        this.subscriptionRequestState = subscriptionRequestState;
        this.chartTimeAggregation = DxCandleSeriesService.toAggregation(period, false);
        this.chartTimePeriod = DxCandleSeriesService.toPeriod(period);
    }

    /**
     * Takes aggregation and period directly and builds the Date from the millisecond start. It
     * keeps the legacy period only as passed, so getPeriod returns null when none was given.
     */
    public DXTimeSeriesSubscription(String eventSymbol, Security security, ChartTimeAggregation chartTimeAggregation, ChartTimePeriod chartTimePeriod, long startTimeMillis, RequestState subscriptionRequestState, PriceHistoryChartPeriod legacyPeriod) {
        this.eventSymbol = eventSymbol;
        this.security = security;
        this.startTime = new Date(startTimeMillis);
        this.startTimeMillis = startTimeMillis;
        this.subscriptionRequestState = subscriptionRequestState;
        this.chartTimeAggregation = chartTimeAggregation;
        this.chartTimePeriod = chartTimePeriod;
        this.period = legacyPeriod;
    }

    @JsProperty
    public String getEventSymbol() {
        return eventSymbol;
    }

    public Security getSecurity() {
        return security;
    }

    @Nullable
    public PriceHistoryChartPeriod getPeriod() {
        return period;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Returns the one map created with this object; ChartStateDataEventer moves to new data only
     * when the state replaces the subscription, not through this call.
     */
    @JsProperty
    public ArrayProxyMap<Long, Candlestick> getData() {
        return data;
    }

    @JsProperty
    public RequestState getSubscriptionRequestState() {
        return subscriptionRequestState;
    }

    @NonNull
    public ChartTimeAggregation getChartTimeAggregation() {
        return chartTimeAggregation;
    }

    @NonNull
    public ChartTimePeriod getChartTimePeriod() {
        return chartTimePeriod;
    }

    @JsProperty
    public long getStartTimeMillis() {
        return startTimeMillis;
    }
}
