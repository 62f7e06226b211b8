/*
 * Describes a bean of per-symbol market metrics as paired getters and setters. Every accessor
 * carries @JsProperty, so under jsinterop each pair is exposed to JavaScript as one plain property
 * named after the getter rather than as a method. There is no logic here; implementations only
 * store and return the values.
 */
package com.cylania.marketmetrics;

import jsinterop.annotations.JsProperty;

import tasty.common.Percent;

/**
 * Most metrics are Percent values; beta and liquidity value are plain doubles, and liquidity
 * rating is the only int.
 */
public interface MarketMetrics {

    // getters and setters, basically a data bean.
    @JsProperty
    double getBeta();

    @JsProperty
    void setBeta(double beta);

    @JsProperty
    Percent getImpliedVolatilityIndex();

    @JsProperty
    void setImpliedVolatilityIndex(Percent impliedVolatilityIndex);

    @JsProperty
    Percent getImpliedVolatilityRank();

    @JsProperty
    void setImpliedVolatilityRank(Percent impliedVolatilityRank);

    @JsProperty
    Percent getImpliedVolatilityPercentile();

    @JsProperty
    void setImpliedVolatilityPercentile(Percent impliedVolatilityPercentile);

    @JsProperty
    Percent getImpliedVolatilityIndex5DayChange();

    @JsProperty
    void setImpliedVolatilityIndex5DayChange(Percent impliedVolatilityIndex5DayChange);

    @JsProperty
    Percent getLiquidityRank();

    @JsProperty
    void setLiquidityRank(Percent liquidityRank);

    /**
     * The rating is an int, while the liquidity rank beside it is a Percent, so the two are set
     * separately.
     */
    @JsProperty
    int getLiquidityRating();

    @JsProperty
    void setLiquidityRating(int liquidityRating);

    @JsProperty
    double getLiquidityValue();

    @JsProperty
    void setLiquidityValue(double liquidityValue);

    @JsProperty
    Percent getImpliedVolatility30Day();

    @JsProperty
    void setImpliedVolatility30Day(Percent impliedVolatility30Day);

    @JsProperty
    Percent getHistoricalVolatility30Day();

    @JsProperty
    void setHistoricalVolatility30Day(Percent historicalVolatility30Day);

    @JsProperty
    Percent getHistoricalVolatility60Day();

    @JsProperty
    void setHistoricalVolatility60Day(Percent historicalVolatility60Day);

    @JsProperty
    Percent getHistoricalVolatility90Day();

    @JsProperty
    void setHistoricalVolatility90Day(Percent historicalVolatility90Day);

    @JsProperty
    Percent getIvHv30DayDifference();

    @JsProperty
    void setIvHv30DayDifference(Percent ivHv30DayDifference);

}
