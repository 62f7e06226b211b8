/*
 * Turns a response into a String: a stream is read through StreamUtil, bytes are decoded as UTF-8,
 * and a string is returned unchanged. getMimeType gives the Accept value that OkHttpClientImpl
 * sends with each request.
 */
package com.cylania.runtime.net;

import com.cylania.net.TextResponseConverter;

import dagger.Reusable;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import tasty.common.util.GwtIncompatible;
import tasty.common.util.StreamUtil;

@Reusable
public class TextResponseConverterImpl implements TextResponseConverter {

    @Inject
    public TextResponseConverterImpl() {
    }

    @GwtIncompatible
    @Override
    public String convert(InputStream inputStream) {
        return StreamUtil.toString(inputStream);
    }

    @Override
    public String convert(byte[] bytes){
        // Always UTF-8, whatever charset the response declares.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String convert(String raw) {
        return raw;
    }

    @Override
    public String getMimeType() {
        // Sent as the Accept header: plain text is listed first, and any type is accepted.
        return "text/plain, */*";
    }
}
