/*
 * Applies Summary rows to cached quotes: the day's open, high and low, the previous day's close,
 * and open interest for option quotes only.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;

import java.util.List;

public class SummarySchema extends AbstractQuoteEventSchema {
    public SummarySchema() {
        this(fieldNames("openInterest", "dayOpenPrice", "dayHighPrice", "dayLowPrice", "prevDayClosePrice"));
    }

    public SummarySchema(List<String> orderedFieldNames) {
        super("Summary", orderedFieldNames);
    }

    @Override
    public void updateQuote(Quote quote, int valueIndex, String fieldName, SourceArrayHelper values) {
        switch (fieldName) {
            case "openInterest":
                // Open interest exists only on OptionQuote, so for other quote types the value is
                // skipped.
                if (quote instanceof OptionQuote) {
                    OptionQuote optionQuote = (OptionQuote) quote;
                    optionQuote.setOpenInterest(values.getDouble(valueIndex));
                }
                break;
            case "dayOpenPrice":
                // The day's open, high and low are written as received, NaN included, unlike the
                // close below.
                quote.setOpen(values.getDouble(valueIndex));
                break;
            case "dayHighPrice":
                quote.setHigh(values.getDouble(valueIndex));
                break;
            case "dayLowPrice":
                quote.setLow(values.getDouble(valueIndex));
                break;
            case "prevDayClosePrice":
                // Only apply a close price when one is present
                double prevDayClosePrice = values.getDouble(valueIndex);
                // A NaN close leaves the quote's earlier close in place instead of overwriting it.
                if (false == Double.isNaN(prevDayClosePrice)) {
                    quote.setClose(prevDayClosePrice);
                }
                break;
        }
    }
}
