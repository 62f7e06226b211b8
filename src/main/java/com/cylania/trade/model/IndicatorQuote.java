/*
 * Adds nothing to UnderlyingQuote; the subclass only tells indicator quotes apart by type.
 */
package com.cylania.trade.model;

/**
 * Quote for a market indicator, such as a breadth or volatility measure.
 */
public class IndicatorQuote extends UnderlyingQuote {

    public IndicatorQuote(Security security) {
        super(security);
    }
}
