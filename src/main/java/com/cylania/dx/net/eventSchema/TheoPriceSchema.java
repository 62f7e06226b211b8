/*
 * Writes the theoretical price from TheoPrice rows onto cached option quotes.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;

import java.util.List;

public class TheoPriceSchema extends AbstractQuoteEventSchema {
    public TheoPriceSchema() {
        this(fieldNames("price"));
    }

    public TheoPriceSchema(List<String> orderedFieldNames) {
        super("TheoPrice", orderedFieldNames);
    }

    @Override
    public void updateQuote(Quote quote, int valueIndex, String fieldName, SourceArrayHelper values) {
        // This method is called once per field, so for a non-option quote every field of the row
        // returns here and nothing changes.
        if (false == quote instanceof OptionQuote) {
            return;
        }
        OptionQuote optionQuote = (OptionQuote) quote;
        switch (fieldName) {
            case "price":
                optionQuote.setTheoreticalPrice(values.getDouble(valueIndex));
                break;
        }
    }
}
