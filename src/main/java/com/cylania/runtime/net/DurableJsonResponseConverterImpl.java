/*
 * Turns response bodies into SourceHelper wrappers over Gson JSON trees, parsing single objects
 * with JsonUtil's durable object parser and arrays with its regular array parser. The stream and
 * byte overloads decode to a String and delegate to convert(String), except that an empty byte
 * array short-circuits to an empty object.
 */
package com.cylania.runtime.net;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.net.JsonResponseConverter;
import com.cylania.runtime.json.JsonObjectHelper;
import com.cylania.runtime.json.JsonSourceArrayHelper;
import com.cylania.runtime.json.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dagger.Reusable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tasty.common.util.StreamUtil;

@Reusable
public class DurableJsonResponseConverterImpl implements JsonResponseConverter {
    
    @Inject
    public DurableJsonResponseConverterImpl() {}

    @Override
    public SourceHelper convert(InputStream inputStream) {
        String s = StreamUtil.toString(inputStream);
        return convert(s);
    }
    
    @Override
    public SourceHelper convert(byte[] bytes) {
        // An empty body yields an empty JsonObject helper that keeps the original bytes; non-empty
        // bodies are decoded as UTF-8 and the bytes are not kept.
        if(bytes.length == 0) {
            return new JsonObjectHelper(new JsonObject(), bytes);
        } else {
            return convert(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    @Override
    public SourceHelper convert(String raw) {
        JsonObject json = JsonUtil.durableParseStringForObject(raw);
        return new JsonObjectHelper(json);
    }

    @Override
    public List<SourceHelper> parseArrayOfObjects(String raw) {
        JsonArray array = JsonUtil.parseStringForArray(raw);
        List<SourceHelper> helpers = new ArrayList<>(array.size());
        for(int i = 0; i < array.size(); i++) {
            // Each element must be a JSON object; getAsJsonObject throws for any other element.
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
        // The top-level value is cast directly, so a non-array document fails with a
        // ClassCastException.
        JsonArray array = (JsonArray) JsonUtil.parseInputStream(inputStream);
        return new JsonSourceArrayHelper(array);
    }

    @Override
    public String getMimeType() {
        return "application/json, text/javascript";
    }
}
