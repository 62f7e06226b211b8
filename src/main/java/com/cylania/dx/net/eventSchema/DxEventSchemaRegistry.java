/*
 * Builds one schema per event type at construction into an EnumMap and serves lookups either by
 * type or by event name. register copies field names from a source array, in index order, onto the
 * matching schema as its received field names and returns that schema; a name that matches no
 * event type throws IllegalArgumentException.
 */
package com.cylania.dx.net.eventSchema;

import androidx.annotation.NonNull;

import com.cylania.dx.net.DxEventType;
import com.cylania.mapping.SourceArrayHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

public final class DxEventSchemaRegistry {
        private final Map<DxEventType, EventSchema<?>> schemaCache = new EnumMap<>(DxEventType.class);

        @Inject
        public DxEventSchemaRegistry() {
                // Every enum constant gets an entry here, so getSafe finds a schema for any event
                // type without creating one on demand.
                for (DxEventType eventType : DxEventType.values()) {
                        schemaCache.put(eventType, eventType.createSchema());
                }
        }

        @NonNull
        public EventSchema<?> getSafe(DxEventType eventType) {
                return schemaCache.get(eventType);
        }

        @NonNull
        public EventSchema<?> register(String eventName, SourceArrayHelper array) {
                final Optional<EventSchema<?>> maybeSchema = get(eventName);
                maybeSchema.ifPresent(schema -> {
                        final List<String> fieldNames = new ArrayList<>(array.length());
                        for (int i = 0; i < array.length(); i++) {
                                fieldNames.add(array.getString(i));
                        }
                        schema.setReceivedFieldNames(fieldNames);
                });
                // For an unknown name, ifPresent did nothing, so no schema is changed before this
                // throw.
                return maybeSchema.orElseThrow(() -> new IllegalArgumentException("Unknown event name: " + eventName));
        }

        @NonNull
        public Optional<EventSchema<?>> get(String eventName) {
                return DxEventType.parse(eventName).map(schemaCache::get);
        }

}
