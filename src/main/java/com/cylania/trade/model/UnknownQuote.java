/*
 * Adds nothing to UnderlyingQuote; its type alone marks the catch-all asset case.
 */
package com.cylania.trade.model;

/**
 * Quote for a security of any other asset type. It is cached but never streamed.
 */
public class UnknownQuote extends UnderlyingQuote {

    public UnknownQuote(Security security) {
        super(security);
    }
}
