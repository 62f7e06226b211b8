/*
 * Manages candle time-series subscriptions on the DX feed and turns incoming candle data into
 * Candlestick lists. Each subscription is keyed by an event symbol built from the security's DX
 * symbol and the aggregation interval; createSubscription asks the streamer for candles from a
 * start time derived from the chart period and records the subscription. The constructor registers
 * handleDataEvent, which routes parsed candles to their subscription's data by event symbol and
 * drops candles with no entry.
 */
package com.cylania.dx.service;

import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.model.ChartTimeAggregation;
import com.cylania.dx.model.ChartTimePeriod;
import com.cylania.dx.model.DXTimeSeriesSubscription;
import com.cylania.dx.net.DXFeedStreamer;
import com.cylania.dx.net.DxDataType;
import com.cylania.dx.net.eventSchema.CandleSchema;
import com.cylania.dx.net.eventSchema.DataEvent;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.trade.model.Candlestick;
import com.cylania.trade.model.Security;
import com.cylania.ui.model.PriceHistoryChartPeriod;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@Reusable
public class DxCandleSeriesService implements CandleSeriesService {

  /**
   * Copies each candle field into the Candlestick constructor in its parameter order: close, high,
   * low, open, volume, time, index.
   */
  static Candlestick toCandlestick(CandleEvent candle) {
    double close = candle.getClose();
    double high = candle.getHigh();
    double low = candle.getLow();
    double open = candle.getOpen();
    long volume = candle.getVolume();
    Date timestamp = candle.getTime();
    long index = candle.getIndex();
    Candlestick candlestick = new Candlestick(close, high, low, open, volume, timestamp, index);
    return candlestick;
  }

  /**
   * Converts the legacy chart period to the interval string of the matching aggregation.
   */
  @Deprecated
  public static String toInterval(PriceHistoryChartPeriod period, boolean detailed) {
    return toAggregation(period, detailed).getInterval();
  }

  public static ChartTimeAggregation toAggregation(PriceHistoryChartPeriod period,
      boolean detailed) {
    // Example: MONTH gives ONE_HOUR when detailed and DAY otherwise; YEAR, YEAR_TO_DATE and any
    // other period fall through to DAY or WEEK.
    switch (period) {
      case DAY:
        return detailed ? ChartTimeAggregation.ONE_MINUTE : ChartTimeAggregation.FIVE_MINUTES;
      case MONTH:
        return detailed ? ChartTimeAggregation.ONE_HOUR : ChartTimeAggregation.DAY;
      case FIVE_YEAR:
        return detailed ? ChartTimeAggregation.WEEK : ChartTimeAggregation.MONTH;
    }
    return detailed ? ChartTimeAggregation.DAY : ChartTimeAggregation.WEEK;
  }

  @Deprecated
  public static String toEventSymbol(Security security, PriceHistoryChartPeriod period,
      boolean detailed) {
    ChartTimeAggregation aggregation = toAggregation(period, detailed);
    return toEventSymbol(security, aggregation);
  }

  public static String toEventSymbol(Security security,
      ChartTimeAggregation chartTimeAggregation) {
    String symbol = DXSymbolUtil.toSymbol(security);
    return symbol + "{=" + chartTimeAggregation.getInterval() + "}";
  }

  /**
   * Converts the legacy chart period to the matching chart time period.
   */
  public static ChartTimePeriod toPeriod(PriceHistoryChartPeriod legacyPeriod) {
    switch (legacyPeriod) {
      case DAY:
        return ChartTimePeriod.ONE_DAY;
      case MONTH:
        return ChartTimePeriod.ONE_MONTH;
      case YEAR:
        return ChartTimePeriod.ONE_YEAR;
      case FIVE_YEAR:
        return ChartTimePeriod.FIVE_YEARS;
      case YEAR_TO_DATE:
        return ChartTimePeriod.YEAR_TO_DATE;
    }
    // Reached only for values not named in the switch; a null period throws NullPointerException
    // at the switch instead.
    return ChartTimePeriod.ONE_DAY;
  }

  @Deprecated
  public static Date toStartTime(Date now, PriceHistoryChartPeriod chartPeriod, Security security) {
    return new Date(toPeriod(chartPeriod).toStartTime(now.getTime()));
  }

  private final DXFeedStreamer dxFeedStreamer;
  /**
   * Keyed by event symbol; an entry exists exactly while the service holds a candle subscription
   * for that symbol.
   */
  private final Map<String, DXTimeSeriesSubscription> subscriptions = new HashMap<>();
  /**
   * Orders candlesticks oldest first by timestamp; a null timestamp would throw when compared.
   */
  public static final Comparator<Candlestick> TIMESTAMP_ASC =
      Comparator.comparing(Candlestick::getTimestamp);

  @Inject
  public DxCandleSeriesService(DXFeedStreamer dxFeedStreamer) {
    this.dxFeedStreamer = dxFeedStreamer;
    dxFeedStreamer.registerDataServiceObserver(DxDataType.TIME_SERIES_DATA,
        this::handleDataEvent);
  }

  private void handleDataEvent(DataEvent event) {
    CandleSchema candleSchema = (CandleSchema) event.getEventSchema();
    List<CandleEvent> candles = candleSchema.createCandleEvents(event.getData());
    // LinkedHashMap keeps symbols in the order their first candle arrived, and each symbol's list
    // keeps candles in arrival order.
    Map<String, List<Candlestick>> stickMap = new LinkedHashMap<>();
    for (CandleEvent candle : candles) {
      String eventSymbol = candle.getEventSymbol();
      DXTimeSeriesSubscription subscription = subscriptions.get(eventSymbol);
      if (null == subscription) {
        continue; //skip candles with no active subscription
      }
      List<Candlestick> sticks = stickMap.get(eventSymbol);
      if (null == sticks) {
        sticks = new ArrayList<>();
        stickMap.put(eventSymbol, sticks);
      }
      Candlestick candlestick = toCandlestick(candle);
      sticks.add(candlestick);
    }
    for (Map.Entry<String, List<Candlestick>> entry : stickMap.entrySet()) {
      DXTimeSeriesSubscription subscription = subscriptions.get(entry.getKey());
      List<Candlestick> value = entry.getValue();
      // appendUnique receives the whole batch for one symbol at once rather than candle by candle.
      subscription.getData().appendUnique(value);
    }
  }

  public DXTimeSeriesSubscription createSubscription(Security security,
      PriceHistoryChartPeriod legacyPeriod, boolean detailed) {
    ChartTimeAggregation chartTimeAggregation = toAggregation(legacyPeriod, detailed);
    ChartTimePeriod chartTimePeriod = toPeriod(legacyPeriod);
    return createSubscription(security, chartTimeAggregation, chartTimePeriod, legacyPeriod);
  }

  public DXTimeSeriesSubscription createSubscription(Security security,
      ChartTimeAggregation aggregation, ChartTimePeriod period) {
    return createSubscription(security, aggregation, period, null);
  }

  private DXTimeSeriesSubscription createSubscription(Security security,
      ChartTimeAggregation aggregation, ChartTimePeriod period,
      PriceHistoryChartPeriod legacyPeriod) {
    String eventSymbol = toEventSymbol(security, aggregation);
    DXTimeSeriesSubscription subscription = subscriptions.get(eventSymbol);
    // An existing subscription is returned as is: the requested period and legacy period are
    // ignored and no new request is sent.
    if (null != subscription) {
      return subscription;
    }
    // The window is measured back from the current clock, so the same period gives a later start
    // on a later call.
    long startTime = period.toStartTime(System.currentTimeMillis());
    RequestState subscriptionRequestState = dxFeedStreamer
        .subscribeToCandleData(eventSymbol, startTime);

    subscription = new DXTimeSeriesSubscription(
        eventSymbol,
        security,
        aggregation,
        period,
        startTime,
        subscriptionRequestState,
        legacyPeriod
    );
    subscriptions.put(eventSymbol, subscription);
    return subscription;
  }

  /**
   * Matching is by event symbol, so any subscription object with the same symbol removes the
   * stored one; false means nothing was unsubscribed.
   */
  public boolean removeSubscription(DXTimeSeriesSubscription subscription) {
    String eventSymbol = subscription.getEventSymbol();
    if (!subscriptions.containsKey(eventSymbol)) {
      return false;
    }
    dxFeedStreamer.unsubscribeFromCandleData(eventSymbol);
    subscriptions.remove(eventSymbol);
    return true;
  }

  public void resubscribeToCandleData() {
    for (Map.Entry<String, DXTimeSeriesSubscription> entry : subscriptions.entrySet()) {
      DXTimeSeriesSubscription subscription = entry.getValue();
      String eventSymbol = entry.getKey();
      // Start time is recomputed from now, so the requested window moves forward instead of
      // reusing the first start time.
      long startTime = subscription.getChartTimePeriod().toStartTime(System.currentTimeMillis());
      RequestState newSubscriptionRequestState = dxFeedStreamer
          .subscribeToCandleData(eventSymbol, startTime);

      RequestState oldSubscriptionRequestState = subscription.getSubscriptionRequestState();
      // The subscription keeps its original RequestState object: it is reset here, then synced
      // when the new request completes, so code already holding it sees the resubscription through
      // it.
      oldSubscriptionRequestState.resetRequestState();
      newSubscriptionRequestState
          .addCompleteListener(oldSubscriptionRequestState::syncWithAnotherRequest);
    }
  }
}
