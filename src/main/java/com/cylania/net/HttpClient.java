/*
 * Declares asynchronous HTTP operations. Each verb method takes an endpoint, its parameters, a
 * ResponseConverter that turns the response into T, and a Callback that receives the outcome. The
 * two NoResponseBody variants return a RequestState instead of taking a converter or callback.
 */
package com.cylania.net;

import com.cylania.util.RequestState;

public interface HttpClient extends AsyncHttpClient {

    /**
     * Status codes and header names shared by implementations and callers.
     */
    int HTTP_INTERNAL_ERROR = 500;
    int HTTP_NOT_FOUND = 404;
    String AUTHORIZATION_HEADER_KEY = "Authorization";
    String ACCEPT_HEADER_KEY = "Accept";

    <T> void get(String endpoint, RequestParameters data, ResponseConverter<T> responseConverter, Callback<T> callback);
    <T> void put(String endpoint, RequestParameters data, ResponseConverter<T> responseConverter, Callback<T> callback);
    <T> void formPost(String endpoint, RequestParameters data, ResponseConverter<T> responseConverter, Callback<T> callback);
    <T> void jsonPost(String endpoint, JsonRequestParameters data, ResponseConverter<T> responseConverter, Callback<T> callback);
    <T> void jsonPut(String endpoint, JsonRequestParameters data, ResponseConverter<T> responseConverter, Callback<T> callback);
    <T> void jsonPatch(String endpoint, JsonRequestParameters data, ResponseConverter<T> responseConverter, Callback<T> callback);
    <T> void delete(String endpoint, RequestParameters data, ResponseConverter<T> responseConverter, Callback<T> callback);

    RequestState jsonPostWithNoResponseBody(String endpoint, JsonRequestParameters data);
    RequestState jsonPutWithNoResponseBody(String endpoint, JsonRequestParameters data);

    /**
     * Separates three outcomes: a converted success, a failure with an HTTP status and message,
     * and an exception.
     */
    interface Callback<T> {
        void onSuccess(T response);
        void onFailed(Object source, int statusCode, String statusMessage, String error);
        void onException(Object source, Object exception, String message);
    }
}
