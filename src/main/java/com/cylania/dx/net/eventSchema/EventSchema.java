package com.cylania.dx.net.eventSchema;

import com.cylania.dx.net.DXFeedStreamerImpl;
import com.cylania.dx.net.DxDataType;
import com.cylania.dx.net.DxEventType;
import com.cylania.mapping.SourceArrayHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ObjLongConsumer;
import java.util.stream.Stream;

/**
 * Maps a flat, row-major value array to named fields. The fields asked of the server come first
 * (eventType and eventSymbol, then the schema's own); the server's FEED_CONFIG then sets the order
 * in which row values arrive.
 */
public abstract class EventSchema<T> {
    public static final String EVENT_TYPE = "eventType";
    public static final String EVENT_SYMBOL = "eventSymbol";

    /**
     * One expected field and the setter that writes its value into T.
     */
    public static final class Field<T> {
        private final String name;
        private final ValueSetter<T> setter;

        private Field(String name, ValueSetter<T> setter) {
            this.name = name;
            this.setter = setter;
        }

        public String getName() {
            return name;
        }

        /**
         * Writes the value at index of values into target.
         */
        public void apply(T target, SourceArrayHelper values, int index) {
            setter.set(target, values, index);
        }
    }

    private interface ValueSetter<T> {
        void set(T target, SourceArrayHelper values, int index);
    }

    public static <T> Field<T> stringField(String name, BiConsumer<T, String> setter) {
        return new Field<>(name, (target, values, index) -> setter.accept(target, values.getString(index)));
    }

    public static <T> Field<T> longField(String name, ObjLongConsumer<T> setter) {
        return new Field<>(name, (target, values, index) -> setter.accept(target, values.getLong(index)));
    }

    public static <T> Field<T> doubleField(String name, ObjDoubleConsumer<T> setter) {
        return new Field<>(name, (target, values, index) -> setter.accept(target, values.getDouble(index)));
    }

    /**
     * eventType and eventSymbol followed by the given names, for schemas built from field names.
     */
    protected static List<String> fieldNames(String... names) {
        List<String> fieldNames = new ArrayList<>(names.length + 2);
        fieldNames.add(EVENT_TYPE);
        fieldNames.add(EVENT_SYMBOL);
        fieldNames.addAll(Arrays.asList(names));
        return fieldNames;
    }

    /**
     * Empty for schemas built from field names.
     */
    protected final List<Field<T>> expectedFields;
    private final List<String> expectedFieldNames;
    protected List<String> orderedFieldNames;
    protected final String eventName;
    protected int eventSymbolIndexOffset;

    public EventSchema(DxEventType eventType, List<Field<T>> expectedFields) {
        this.expectedFields = expectedFields;
        this.eventName = eventType.name();
        List<String> names = new ArrayList<>(expectedFields.size() + 2);
        names.add(EVENT_TYPE);
        names.add(EVENT_SYMBOL);
        for (Field<T> field : expectedFields) {
            names.add(field.getName());
        }
        this.expectedFieldNames = names;
        this.orderedFieldNames = names;
        this.eventSymbolIndexOffset = findEventSymbolIndex(names);
    }

    public EventSchema(List<String> orderedFieldNames, String eventName) {
        this.expectedFields = Collections.emptyList();
        this.expectedFieldNames = orderedFieldNames;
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

    /**
     * The field names to request from the server, in request order.
     */
    public Stream<String> expectedFieldNamesStream() {
        return expectedFieldNames.stream();
    }

    /**
     * Sets the order of the values in each received row, as the server's FEED_CONFIG lists it.
     */
    public void setReceivedFieldNames(List<String> receivedFieldNames) {
        eventSymbolIndexOffset = findEventSymbolIndex(receivedFieldNames);
        orderedFieldNames = receivedFieldNames;
    }

    public String getFieldName(int index) {
        return orderedFieldNames.get(index);
    }

    public int getFieldCount() {
        return orderedFieldNames.size();
    }

    /**
     * Quote data unless a schema says otherwise; candles report time series data.
     */
    public DXFeedStreamerImpl.DataServiceId getDataServiceId() {
        return DXFeedStreamerImpl.DataServiceId.QUOTE_DATA;
    }

    /**
     * The observer key for this schema's data, matching getDataServiceId.
     */
    public DxDataType getDataType() {
        return DxDataType.valueOf(getDataServiceId().name());
    }
}
