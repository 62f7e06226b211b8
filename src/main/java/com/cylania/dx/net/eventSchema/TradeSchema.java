/*
 * Applies Trade rows to cached quotes as last price, day volume, last size and exchange code. It
 * also handles rows whose symbol DXSymbolUtil reports as an IVR symbol. Their price field carries
 * an implied volatility rank, which is stored on the base symbol's underlying quote instead.
 * createTradeEthSchema builds the same schema under the TradeETH event name.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.UnderlyingQuote;

import java.util.List;
import java.util.Map;

import tasty.common.Percent;

public class TradeSchema extends AbstractQuoteEventSchema {
    public TradeSchema() {
        this(fieldNames("price", "dayVolume", "size", "exchangeCode"));
    }

    public TradeSchema(List<String> orderedFieldNames) {
        super("Trade", orderedFieldNames);
    }

    /**
     * This constructor is private, so the event name can vary only through createTradeEthSchema.
     */
    private TradeSchema(String eventName, List<String> orderedFieldNames) {
        super(eventName, orderedFieldNames);
    }

    /**
     * Extended-hours trades carry the same fields under the event name TradeETH.
     */
    public static TradeSchema createTradeEthSchema() {
        return new TradeSchema("TradeETH", fieldNames("price", "dayVolume", "size", "exchangeCode"));
    }

    @Override
    protected void updateQuote(Map<String, Quote> symbolQuoteCache, SourceArrayHelper values, int offset, String symbol) {
        int fieldCount = getFieldCount();
        // The incoming symbol is not itself used as the cache key here; the quote is found under
        // the base symbol parsed from it.
        if (DXSymbolUtil.isIvrSymbol(symbol)) {
            String baseSymbol = DXSymbolUtil.parseFromIvrSymbol(symbol);

            // Get quote from cache
            Quote quote = symbolQuoteCache.get(baseSymbol);
            if (null == quote) {
                return;
            }
            if (false == quote instanceof UnderlyingQuote) {
                return;
            }
            // Only the price field is read for IVR rows, and unlike the normal path the quote is
            // not marked subscribed.
            UnderlyingQuote underlyingQuote = (UnderlyingQuote) quote;

            // Parse out the IVR specifically
            for (int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
                String fieldName = getFieldName(fieldIndex);
                if ("price".equals(fieldName)) {
                    int valueIndex = offset + fieldIndex;
                    double rawIvr = values.getDouble(valueIndex);
                    Percent ivr = Percent.fromPercent(rawIvr);
                    underlyingQuote.setImpliedVolatilityRank(ivr);
                }
            }
        } else {
            // Ordinary symbols take the inherited path, which applies every field and marks the
            // quote subscribed.
            super.updateQuote(symbolQuoteCache, values, offset, symbol);
        }
    }

    @Override
    public void updateQuote(Quote quote, int valueIndex, String fieldName, SourceArrayHelper values) {
        switch (fieldName) {
            case "price":
                quote.setLast(values.getDouble(valueIndex));
                break;
            case "dayVolume":
                quote.setVolume(values.getLong(valueIndex));
                break;
            case "size":
                quote.setLastSize(values.getLong(valueIndex));
                break;
            case "exchangeCode":
                quote.setLastExchangeCode(values.getString(valueIndex));
                break;
        }
    }
}
