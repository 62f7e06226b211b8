/*
 * Writes Greeks rows (implied volatility and five option sensitivities) onto cached option quotes,
 * one field per call from the base class's row loop.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;

import java.util.List;

import tasty.common.Percent;

public class GreeksSchema extends AbstractQuoteEventSchema {
    public GreeksSchema() {
        this(fieldNames("volatility", "delta", "gamma", "theta", "rho", "vega"));
    }

    public GreeksSchema(List<String> orderedFieldNames) {
        super("Greeks", orderedFieldNames);
    }

    @Override
    public void updateQuote(Quote quote, int valueIndex, String fieldName, SourceArrayHelper values) {
        // The cast runs before the field name is checked, so any cached quote that a Greeks row
        // reaches must be an OptionQuote, or a ClassCastException is thrown.
        OptionQuote optionQuote = (OptionQuote) quote;
        switch (fieldName) {
            case "volatility":
                double volatility = values.getDouble(valueIndex);
                // Volatility goes through Percent.fromDecimal, while TradeSchema's IVR value goes
                // through Percent.fromPercent.
                optionQuote.setImpliedVolatility(Percent.fromDecimal(volatility));
                break;
            case "delta":
                optionQuote.setDelta(values.getDouble(valueIndex));
                break;
            case "gamma":
                optionQuote.setGamma(values.getDouble(valueIndex));
                break;
            case "theta":
                optionQuote.setTheta(values.getDouble(valueIndex));
                break;
            case "rho":
                optionQuote.setRho(values.getDouble(valueIndex));
                break;
            case "vega":
                optionQuote.setVega(values.getDouble(valueIndex));
                break;
        }
    }
}
