/*
 * Applies Profile rows to cached quotes. The description goes to any quote, while the
 * trading-status, price-limit and 52-week fields go only to underlying quotes. Each call from the
 * base class's row loop handles one field.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.UnderlyingQuote;

import java.util.Date;
import java.util.List;

public class ProfileSchema extends AbstractQuoteEventSchema {
    public ProfileSchema() {
        this(fieldNames("description", "shortSaleRestriction", "tradingStatus", "statusReason",
                "haltStartTime", "haltEndTime", "highLimitPrice", "lowLimitPrice", "high52WeekPrice",
                "low52WeekPrice"));
    }

    public ProfileSchema(List<String> orderedFieldNames) {
        super("Profile", orderedFieldNames);
    }

    @Override
    public void updateQuote(Quote quote, int valueIndex, String fieldName, SourceArrayHelper values) {
        // Description is handled first and returns early because it applies to every Quote type,
        // not just underlying ones.
        if ("description".equals(fieldName)) {
            quote.setDescription(values.getString(valueIndex));
            return;
        }
        // For any other quote type the remaining fields are dropped silently.
        if (quote instanceof UnderlyingQuote) {
            UnderlyingQuote underlyingQuote = (UnderlyingQuote) quote;
            switch (fieldName) {
                case "shortSaleRestriction":
                    String shortSaleRestriction = values.getString(valueIndex);
                    // Only the exact string ACTIVE sets the restriction; any other value, null
                    // included, clears it.
                    underlyingQuote.setShortSaleRestricted("ACTIVE".equals(shortSaleRestriction));
                    break;
                case "tradingStatus":
                    String tradingStatus = values.getString(valueIndex);
                    // Likewise, only HALTED sets the halted flag, so a later status with any other
                    // value clears it.
                    underlyingQuote.setTradingHalted("HALTED".equals(tradingStatus));
                    break;
                case "statusReason":
                    String statusReason = values.getString(valueIndex);
                    underlyingQuote.setTradingHaltedReason(statusReason);
                    break;
                case "haltStartTime":
                    // Halt times are read as longs of epoch milliseconds and wrapped in Date
                    // objects.
                    underlyingQuote.setTradingHaltedStartAt(new Date(values.getLong(valueIndex)));
                    break;
                case "haltEndTime":
                    underlyingQuote.setTradingHaltedEndAt(new Date(values.getLong(valueIndex)));
                    break;
                case "highLimitPrice":
                    underlyingQuote.setHighLimitPrice(values.getDouble(valueIndex));
                    break;
                case "lowLimitPrice":
                    underlyingQuote.setLowLimitPrice(values.getDouble(valueIndex));
                    break;
                case "high52WeekPrice":
                    // The 52-week high and low are stored as the quote's year high and year low.
                    underlyingQuote.setYearHigh(values.getDouble(valueIndex));
                    break;
                case "low52WeekPrice":
                    underlyingQuote.setYearLow(values.getDouble(valueIndex));
                    break;
            }
        }
    }
}
