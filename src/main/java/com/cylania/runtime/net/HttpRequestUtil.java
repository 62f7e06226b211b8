/*
 * Returns a request's URL: an OkHttp Call yields its request URL, any other object its toString().
 */
package com.cylania.runtime.net;

import okhttp3.Call;

public enum HttpRequestUtil {
    $;
    public static String extractRequestUrl(Object request) {
        if(request instanceof Call) {
            Call call = (Call) request;
            return call.request().url().toString();
        } else {
            return request.toString();
        }
    }
}
