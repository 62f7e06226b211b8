/*
 * Contract for parsing JSON responses: convert yields one SourceHelper object, while the parse
 * methods return arrays either as a SourceArrayHelper or as a list of SourceHelper.
 */
package com.cylania.net;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;

import java.io.InputStream;
import java.util.List;

import tasty.common.util.GwtIncompatible;

public interface JsonResponseConverter extends ResponseConverter<SourceHelper> {

    String MIME_TYPE = "application/json, text/javascript";

    List<SourceHelper> parseArrayOfObjects(String response);
    SourceArrayHelper parseArray(String response);

    @GwtIncompatible
    SourceArrayHelper parseArray(InputStream response);

    @Override
    default String getMimeType() {
        return MIME_TYPE;
    }
}
