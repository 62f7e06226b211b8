/*
 * Adds no behaviour of its own; it only gives crypto securities their own UnderlyingQuote type.
 */
package com.cylania.trade.model;

/**
 * Quote for a crypto currency pair.
 */
public class CryptoQuote extends UnderlyingQuote {

    public CryptoQuote(Security security) {
        super(security);
    }
}
