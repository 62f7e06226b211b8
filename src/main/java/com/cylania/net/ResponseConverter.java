/*
 * Converts a response body, given as bytes, a stream or a string, into T and names the MIME type
 * it handles.
 */
package com.cylania.net;

import java.io.InputStream;

import tasty.common.util.GwtIncompatible;

public interface ResponseConverter<T> {
    @GwtIncompatible
    T convert(byte[] bytes);

    @GwtIncompatible
    T convert(InputStream is);
    T convert(String response);

    String getMimeType();
}
