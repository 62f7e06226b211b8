/*
 * Turns a numeric quote field into text given its quote: DEFAULT uses String.valueOf, while PRICE
 * formats by the quote's security.
 */
package com.cylania.text;

import com.cylania.trade.model.Quote;
import com.cylania.util.QuotePriceFormatter;

@FunctionalInterface
public interface QuoteNumberFieldToString<T extends Quote> {
    QuoteNumberFieldToString<Quote> DEFAULT = (quote, value) -> String.valueOf(value);

    QuoteNumberFieldToString<Quote> PRICE = (quote, value) -> QuotePriceFormatter.format(value, quote.getSecurity());

    String toString(T quote, double value);
}
