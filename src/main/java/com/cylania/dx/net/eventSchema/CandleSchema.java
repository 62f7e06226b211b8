/*
 * Turns flat rows of Candle values into new CandleEvent objects, one per row, rather than updating
 * a cache. createCandleEvents steps through the array by the current field count. For each row it
 * hands every field name and value index to updateCandle, which writes the value through the
 * matching setter. The field order comes from orderedFieldNames, so a call to
 * setReceivedFieldNames on the base class changes how later rows are read.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.model.EventFlags;
import com.cylania.dx.net.DXFeedStreamerImpl;
import com.cylania.mapping.SourceArrayHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CandleSchema extends EventSchema<CandleEvent> {
    public CandleSchema() {
        // fieldNames prepends eventType and eventSymbol to these fourteen names, giving 16 fields
        // per row by default.
        this(fieldNames("eventFlags", "index", "time", "sequence", "count", "open", "high", "low",
                "close", "volume", "vwap", "bidVolume", "askVolume", "eventId"));
    }

    public CandleSchema(List<String> orderedFieldNames) {
        super(orderedFieldNames, "Candle");
    }

    /**
     * Parse and convert self rotated field data into data objects
     */
    public List<CandleEvent> createCandleEvents(SourceArrayHelper values) {
        int fieldCount = orderedFieldNames.size();
        int valuesLength = values.length();
        List<CandleEvent> events = new ArrayList<>();
        // With 16 fields, 32 values yield two candles, the second starting at offset 16.
        for (int offset = 0; offset < valuesLength; offset += fieldCount) {
            // Parse to candle
            CandleEvent candle = new CandleEvent();

            for (int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
                String fieldName = orderedFieldNames.get(fieldIndex);
                updateCandle(candle, offset + fieldIndex, fieldName, values);
            }
            events.add(candle);
        }
        return events;
    }

    /**
     * Names without a case, such as eventType, are ignored, so extra fields listed by the server
     * do not break parsing. eventTime has a case only so that it is skipped.
     */
    private void updateCandle(CandleEvent candle, int valueIndex, String fieldName, SourceArrayHelper values) {
        switch (fieldName) {
            case "eventSymbol":
                candle.setEventSymbol(values.getString(valueIndex));
                break;
            case "eventFlags":
                candle.setEventFlags(EventFlags.of(values.getInt(valueIndex)));
                break;
            case "index":
                candle.setIndex(values.getLong(valueIndex));
                break;
            case "time":
                // The raw long is taken as milliseconds since the epoch, as the Date constructor
                // expects.
                long time = values.getLong(valueIndex);
                candle.setTime(new Date(time));
                break;
            case "sequence":
                candle.setSequence(values.getLong(valueIndex));
                break;
            case "count":
                candle.setCount(values.getLong(valueIndex));
                break;
            case "open":
                candle.setOpen(values.getDouble(valueIndex));
                break;
            case "high":
                candle.setHigh(values.getDouble(valueIndex));
                break;
            case "low":
                candle.setLow(values.getDouble(valueIndex));
                break;
            case "close":
                candle.setClose(values.getDouble(valueIndex));
                break;
            case "volume":
                candle.setVolume(values.getLong(valueIndex));
                break;
            case "vwap":
                candle.setVwap(values.getDouble(valueIndex));
                break;
            case "bidVolume":
                candle.setBidVolume(values.getLong(valueIndex));
                break;
            case "askVolume":
                candle.setAskVolume(values.getLong(valueIndex));
                break;
            case "eventId":
                candle.setEventId(values.getLong(valueIndex));
                break;
            case "eventTime":
                // Ignored
                break;
        }
    }

    /**
     * Candles report time series data, and the base class's getDataType maps this to the
     * DxDataType constant of the same name.
     */
    @Override
    public DXFeedStreamerImpl.DataServiceId getDataServiceId() {
        return DXFeedStreamerImpl.DataServiceId.TIME_SERIES_DATA;
    }
}
