/*
 * Applies flat rows of streamed values to Quote objects already held in a symbol-keyed cache.
 * updateQuotes walks the array one row at a time and reads each row's symbol at the schema's
 * symbol offset. It then hands the row to updateQuote, which looks the quote up and passes each
 * field name and value index to the subclass's per-field updateQuote.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.dx.net.DXFeedStreamerImpl;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.trade.model.Quote;

import java.util.List;
import java.util.Map;

public abstract class AbstractQuoteEventSchema extends EventSchema {
    public AbstractQuoteEventSchema(String eventName, List<String> orderedFieldNames) {
        super(orderedFieldNames, eventName);
    }

    /**
     * Apply data updates to cached quotes
     */
    public void updateQuotes(Map<String, Quote> symbolQuoteCache, SourceArrayHelper values) {
        int fieldCount = getFieldCount();
        int valuesLength = values.length();
        // Rows are fieldCount values wide. With the default Quote fields (eventType, eventSymbol
        // and six more), fieldCount is 8 and the symbol offset is 1, so the second row's symbol
        // sits at index 9.
        for (int offset = 0; offset < valuesLength; offset += fieldCount) {
            // Parse out the symbol first so we can look up the correct object
            int symbolIndex = eventSymbolIndexOffset + offset;
            String symbol = values.getString(symbolIndex);
            updateQuote(symbolQuoteCache, values, offset, symbol);
        }
    }

    @Override
    public DXFeedStreamerImpl.DataServiceId getDataServiceId() {
        return DXFeedStreamerImpl.DataServiceId.QUOTE_DATA;
    }

    /**
     * Symbols absent from the cache are skipped without error, so rows only update existing quotes
     * and never add new ones.
     */
    protected void updateQuote(Map<String, Quote> symbolQuoteCache, SourceArrayHelper values, int offset, String symbol) {
        int fieldCount = getFieldCount();

        // Get quote from cache
        Quote quote = symbolQuoteCache.get(symbol);
        if (null == quote) {
            return;
        }

        // Iterate over fields and apply updates
        for (int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
            String fieldName = getFieldName(fieldIndex);
            updateQuote(quote, offset + fieldIndex, fieldName, values);
        }

        // Mark quote as subscribed
        if (false == quote.isSubscribed()) {
            quote.setSubscribed(true);
        }
    }

    public abstract void updateQuote(Quote quote, int valueIndex, String fieldName, SourceArrayHelper values);

}
