/*
 * Turns response bodies into SourceHelper wrappers over Gson JSON trees through JsonUtil's
 * standard parsers. Unlike the durable variant, each overload parses its input directly, and the
 * byte overload falls back to an empty object when the body is empty or parses to null.
 */
package com.cylania.runtime.net;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.net.JsonResponseConverter;
import com.cylania.runtime.json.JsonObjectHelper;
import com.cylania.runtime.json.JsonSourceArrayHelper;
import com.cylania.runtime.json.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dagger.Reusable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@Reusable
public class JsonResponseConverterImpl implements JsonResponseConverter {
    
    @Inject
    public JsonResponseConverterImpl() {}

    @Override
    public SourceHelper convert(InputStream inputStream) {
        // The stream must hold a JSON object at top level; any other element fails the cast.
        JsonObject jsonObject = (JsonObject) JsonUtil.parseInputStream(inputStream);
        return new JsonObjectHelper(jsonObject);
    }

    @Override
    public SourceHelper convert(byte[] bytes) {
        // The raw bytes are kept alongside the tree, so an empty or null-parsing body still gives
        // a usable helper; for example, zero bytes become {} with an empty byte array.
        JsonObject json = bytes.length == 0 ? new JsonObject() : JsonUtil.parseBytesForObject(bytes);
        if(null == json) {
            json = new JsonObject();
        }
        return new JsonObjectHelper(json, bytes);
    }

    @Override
    public SourceHelper convert(String raw) {
        JsonObject json = JsonUtil.parseStringForObject(raw);
        return new JsonObjectHelper(json);
    }

    @Override
    public List<SourceHelper> parseArrayOfObjects(String raw) {
        JsonArray array = JsonUtil.parseStringForArray(raw);
        List<SourceHelper> helpers = new ArrayList<>(array.size());
        for(int i = 0; i < array.size(); i++) {
            helpers.add(new JsonObjectHelper(array.get(i).getAsJsonObject()));
        }
        return helpers;
    }

    @Override
    public SourceArrayHelper parseArray(String raw) {
        JsonArray array = JsonUtil.parseStringForArray(raw);
        return new JsonSourceArrayHelper(array);
    }

    @Override
    public SourceArrayHelper parseArray(InputStream inputStream) {
        JsonElement jsonElement = JsonUtil.parseInputStream(inputStream);
        // A non-array top-level value becomes an empty array instead of failing.
        JsonArray array = jsonElement.isJsonArray() ? jsonElement.getAsJsonArray() : new JsonArray();
        return new JsonSourceArrayHelper(array);
    }
}
