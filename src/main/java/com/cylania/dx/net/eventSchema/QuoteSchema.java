/*
 * Copies Quote rows (bid and ask prices, sizes and exchange codes) onto cached quotes, one field
 * per call from the base class's row loop. The order of cases inside the switch does not need to
 * match the field order.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.trade.model.Quote;

import java.util.List;

public class QuoteSchema extends AbstractQuoteEventSchema {
    public QuoteSchema() {
        this(fieldNames("bidPrice", "askPrice", "bidSize", "askSize", "bidExchangeCode", "askExchangeCode"));
    }

    public QuoteSchema(List<String> orderedFieldNames) {
        super("Quote", orderedFieldNames);
    }

    @Override
    public void updateQuote(Quote quote, int valueIndex, String fieldName, SourceArrayHelper values) {
        // eventType and eventSymbol have no case and fall through without effect, as does any
        // other name the server lists.
        switch (fieldName) {
            case "bidPrice":
                quote.setBid(values.getDouble(valueIndex));
                break;
            case "bidSize":
                quote.setBidSize(values.getLong(valueIndex));
                break;
            case "askPrice":
                quote.setAsk(values.getDouble(valueIndex));
                break;
            case "askSize":
                quote.setAskSize(values.getLong(valueIndex));
                break;
            case "askExchangeCode":
                quote.setAskExchangeCode(values.getString(valueIndex));
                break;
            case "bidExchangeCode":
                quote.setBidExchangeCode(values.getString(valueIndex));
                break;
        }
    }
}
