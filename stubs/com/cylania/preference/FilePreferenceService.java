// Stand-in for the remote preference store (the server behind PreferenceService). It keeps one
// JSON document, keyed by namespace, in a local file instead.
package com.cylania.preference;

import com.cylania.preference.deser.NestedSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.preference.model.Field;
import com.cylania.runtime.json.JsonObjectBuilderImpl;
import com.cylania.runtime.json.JsonObjectHelper;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Answers fetches from the file and deep-merges each save into it, so what is saved comes back on
 * the next fetch. A missing file is an empty document.
 */
public class FilePreferenceService implements PreferenceService {

    private final java.nio.file.Path file;

    public FilePreferenceService(java.nio.file.Path file) {
        this.file = file;
    }

    /**
     * Only the requested namespaces are handed back.
     */
    @Override
    public WrappedRequestState<OptionalSourceHelper> fetch(Collection<String> namespaceKeys) {
        JsonObject stored;
        try {
            stored = read();
        } catch (IOException | RuntimeException e) {
            return WrappedRequestState.wrappedError(e.getMessage());
        }

        JsonObject result = new JsonObject();
        for (String namespace : namespaceKeys) {
            if (stored.has(namespace)) {
                result.add(namespace, stored.get(namespace));
            }
        }
        return WrappedRequestState.wrappedSuccess(new OptionalSourceHelper(new JsonObjectHelper(result)));
    }

    /**
     * The changed fields are written as a partial nested document and merged into the stored one.
     */
    @Override
    public RequestState save(Set<Field<?>> updatedFields) {
        JsonObjectBuilderImpl builder = new JsonObjectBuilderImpl();
        NestedSourceBuilder nestedBuilder = new NestedSourceBuilder(builder);
        for (Field<?> field : updatedFields) {
            field.serializeState(nestedBuilder);
        }

        try {
            JsonObject stored = read();
            merge(stored, (JsonObject) builder.getJsonSource());
            Files.write(file, stored.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return RequestState.error(e.getMessage());
        }
        return RequestState.success();
    }

    private JsonObject read() throws IOException {
        if (!Files.exists(file)) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Objects merge key by key; a JSON null removes the key; any other value replaces it.
     */
    private static void merge(JsonObject target, JsonObject changes) {
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                target.remove(key);
            } else if (value.isJsonObject()) {
                JsonElement current = target.get(key);
                JsonObject child = null != current && current.isJsonObject() ? current.getAsJsonObject() : new JsonObject();
                merge(child, value.getAsJsonObject());
                target.add(key, child);
            } else {
                target.add(key, value);
            }
        }
    }
}
