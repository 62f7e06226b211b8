/*
 * Picks a four-decimal or standard dollar NumberPriceFormatter from a price's magnitude and
 * delegates each conversion to it. Text input is parsed first, with its currency sign stripped.
 */
package com.cylania.util;

import com.cylania.trade.model.Security;

import java.util.OptionalDouble;

public class StockPriceFormatter implements PriceFormatter {
    public static final StockPriceFormatter INSTANCE = new StockPriceFormatter();

    /**
     * Strict upper bound: a magnitude of exactly 1 uses the standard formatter.
     */
    public static final double SUB_PENNY_PRICE = 1;

    private StockPriceFormatter() {
    }

    NumberPriceFormatter getNumberPriceFormatter(double value, Security security) {
        // For example, 0.5 or -0.25 get dollar4, while 1.0 and NaN get dollar.
        return !Double.isNaN(value) && Math.abs(value) < SUB_PENNY_PRICE ? NumberPriceFormatter.dollar4() : NumberPriceFormatter.dollar();
    }

    NumberPriceFormatter getNumberPriceFormatter(String value, Security security) {
        OptionalDouble result = NumberFormatUtil.parseDecimal(QuotePriceFormatter.stripCurrencySign(value));
        // Unparseable text becomes NaN, so it falls back to the standard formatter.
        return getNumberPriceFormatter(result.isPresent() ? result.getAsDouble() : Double.NaN, security);
    }

    @Override
    public String toString(double value, Security security) {
        return getNumberPriceFormatter(value, security).toString(value, security);
    }

    @Override
    public String toStringRaw(double value, Security security) {
        return getNumberPriceFormatter(value, security).toStringRaw(value, security);
    }

    @Override
    public double toDouble(String value, Security security) {
        return getNumberPriceFormatter(value, security).toDouble(value, security);
    }
}
