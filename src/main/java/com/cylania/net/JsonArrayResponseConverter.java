/*
 * Adapts a JsonResponseConverter into a ResponseConverter that yields SourceArrayHelper, handing
 * every conversion to the delegate's parseArray methods. The reported MIME type comes from the
 * delegate, not from the local MIME_TYPE constant.
 */
package com.cylania.net;

import com.cylania.mapping.SourceArrayHelper;

import dagger.Reusable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import tasty.common.util.GwtIncompatible;

@Reusable
public class JsonArrayResponseConverter implements ResponseConverter<SourceArrayHelper> {

    public static final String MIME_TYPE = "application/json, text/javascript";
    private final JsonResponseConverter jsonResponseConverter;

    @Inject
    public JsonArrayResponseConverter(JsonResponseConverter jsonResponseConverter) {
        this.jsonResponseConverter = jsonResponseConverter;
    }

    @Override
    @GwtIncompatible
    public SourceArrayHelper convert(InputStream inputStream) {
        return jsonResponseConverter.parseArray(inputStream);
    }

    @Override
    @GwtIncompatible
    public SourceArrayHelper convert(byte[] bytes) {
        // Bytes are decoded as UTF-8 and sent down the String path, while the InputStream overload
        // goes straight to the delegate's stream parser.
        return convert(new String(bytes, StandardCharsets.UTF_8));
    }

    @Override
    public SourceArrayHelper convert(String response) {
        return jsonResponseConverter.parseArray(response);
    }

    @Override
    public String getMimeType() {
        return jsonResponseConverter.getMimeType();
    }
}
