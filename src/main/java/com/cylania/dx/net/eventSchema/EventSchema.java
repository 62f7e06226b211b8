package com.cylania.dx.net.eventSchema;

import com.cylania.dx.net.DXFeedStreamerImpl;

import java.util.List;

/**
 * Maps a flat, row-major value array to named fields, using the field order given at construction.
 */
public abstract class EventSchema {
    public static final String EVENT_SYMBOL = "eventSymbol";
    protected final List<String> orderedFieldNames;
    protected final String eventName;
    protected final int eventSymbolIndexOffset;

    public EventSchema(List<String> orderedFieldNames, String eventName) {
        this.orderedFieldNames = orderedFieldNames;
        this.eventName = eventName;
        // Throws IllegalStateException when eventSymbol is absent, because quote lookups need that
        // column. The list reference is stored as given.
        eventSymbolIndexOffset = findEventSymbolIndex(orderedFieldNames);
    }

    protected static int findEventSymbolIndex(List<String> orderedFieldNames) {
        for (int i = 0; i < orderedFieldNames.size(); i++) {
            String fieldName = orderedFieldNames.get(i);
            if (EVENT_SYMBOL.equals(fieldName)) {
                return i;
            }
        }
        throw new IllegalStateException("Failed to find " + EVENT_SYMBOL + " index");
    }

    public String getFieldName(int index) {
        return orderedFieldNames.get(index);
    }

    public int getFieldCount() {
        return orderedFieldNames.size();
    }

    public abstract DXFeedStreamerImpl.DataServiceId getDataServiceId();
}
