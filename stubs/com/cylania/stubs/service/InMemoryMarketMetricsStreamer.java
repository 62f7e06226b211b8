// Stands in for the brokerage server's market metrics stream: the metrics are put by the caller
// instead of arriving over a socket.
package com.cylania.stubs.service;

import com.cylania.marketmetrics.MarketMetrics;
import com.cylania.marketmetrics.MarketMetricsStreamer;
import com.cylania.trade.model.Quote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the metrics put for each symbol and sets them on every subscribed quote that carries
 * market metrics, at once and again whenever new ones are put for its symbol.
 */
public class InMemoryMarketMetricsStreamer implements MarketMetricsStreamer {

    private final Map<String, MarketMetrics> metricsBySymbol = new HashMap<>();
    private final List<Quote> subscribed = new ArrayList<>();

    /**
     * The symbol's metrics are read from the given holder, for example a quote.
     */
    public void put(String symbol, MarketMetrics metrics) {
        metricsBySymbol.put(symbol, metrics);
        for (Quote quote : subscribed) {
            if (quote.getSecurity().getSymbol().equals(symbol)) {
                apply(metrics, (MarketMetrics) quote);
            }
        }
    }

    @Override
    public void subscribeToQuotes(Collection<? extends Quote> quotes) {
        for (Quote quote : quotes) {
            if (quote instanceof MarketMetrics) {
                subscribed.add(quote);
                MarketMetrics metrics = metricsBySymbol.get(quote.getSecurity().getSymbol());
                if (null != metrics) {
                    apply(metrics, (MarketMetrics) quote);
                }
            }
        }
    }

    private static void apply(MarketMetrics from, MarketMetrics to) {
        to.setBeta(from.getBeta());
        to.setImpliedVolatilityIndex(from.getImpliedVolatilityIndex());
        to.setImpliedVolatilityRank(from.getImpliedVolatilityRank());
        to.setImpliedVolatilityPercentile(from.getImpliedVolatilityPercentile());
        to.setImpliedVolatilityIndex5DayChange(from.getImpliedVolatilityIndex5DayChange());
        to.setLiquidityRank(from.getLiquidityRank());
        to.setLiquidityRating(from.getLiquidityRating());
        to.setLiquidityValue(from.getLiquidityValue());
        to.setImpliedVolatility30Day(from.getImpliedVolatility30Day());
        to.setHistoricalVolatility30Day(from.getHistoricalVolatility30Day());
        to.setHistoricalVolatility60Day(from.getHistoricalVolatility60Day());
        to.setHistoricalVolatility90Day(from.getHistoricalVolatility90Day());
        to.setIvHv30DayDifference(from.getIvHv30DayDifference());
    }
}
