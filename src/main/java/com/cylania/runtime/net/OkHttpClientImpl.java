/*
 * Sends HTTP requests through OkHttp for the HttpClient and AsyncHttpClient interfaces. Each
 * request method builds a Request.Builder, puts its parameters either into the query string (GET,
 * DELETE) or into a form or JSON body (POST, PUT, PATCH), sets Accept from the converter's MIME
 * type, adds auth and custom headers through addHeaders, and enqueues the call without blocking.
 * Callback-style methods pass the response to a DefaultOkHttpCallback made by
 * createResponseHandler. The *Async methods go through doAsync, which returns a
 * WrappedRequestState that an AsyncOkHttpCallback fills and which also receives the
 * invalid-session handler. The no-response-body and redirect methods use inline callbacks that
 * change their state only inside runLoop.next.
 */
package com.cylania.runtime.net;

import com.cylania.net.AsyncHttpClient;
import com.cylania.net.BasicCredentials;
import com.cylania.net.HttpClient;
import com.cylania.net.InvalidSessionHandler;
import com.cylania.net.JsonRequestParameters;
import com.cylania.net.RequestParameters;
import com.cylania.net.ResponseConverter;
import com.cylania.util.Base64;
import com.cylania.util.DoughLogger;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.ExceptionUtil;
import com.cylania.util.RequestState;
import com.cylania.util.URLUtil;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tasty.runloop.RunLoop;

/**
 * A wrapper around OkHttpClient.
 */
@Reusable
public class OkHttpClientImpl implements HttpClient,AsyncHttpClient{
    /**
     * Caps how much of a JSON request body createResponseHandler logs: a 2500-character body is
     * logged as its first 1000 characters, and a 400-character body is logged whole.
     */
    public static final int MAX_DEBUG_REQUEST_LENGTH = 1000;

    /**
     * Parsed once and reused for every JSON body, including the empty body that createFormBody
     * sends when there are no pairs.
     */
    private final MediaType jsonMediaType = MediaType.parse("application/json");

    protected final OkHttpClient client;
    protected final InvalidSessionHandler invalidSessionHandler;
    /**
     * Inline callbacks post every state change through runLoop.next instead of setting it in the
     * OkHttp callback itself.
     */
    protected final RunLoop runLoop;

    private final DoughLogger logger;

    @Inject
    public OkHttpClientImpl(OkHttpClient client
            , InvalidSessionHandler invalidSessionHandler
            , RunLoop runLoop
            , DoughLoggerFactory loggerFactory)
    {
        this.client = client;
        this.invalidSessionHandler = invalidSessionHandler;
        this.runLoop = runLoop;
        // The logger is keyed by the runtime class, so a subclass logs under its own name.
        this.logger = loggerFactory.getLogger(getClass());
    }

    /**
     * Returns the same builder so calls can be chained, as fetchRedirectUrl does; null params
     * leave it unchanged. Basic credentials become an Authorization header before the custom
     * headers. addHeader appends, so a name that appears twice, or an Accept already set by the
     * caller, ends up as repeated header values rather than being replaced.
     */
    public Request.Builder addHeaders(Request.Builder request,RequestParameters params){
        if(null==params)
            return request;

        BasicCredentials creds = params.getBasicCredentials();
        if(null!=creds)
            request.addHeader("Authorization",Base64.toBasicAuthHeaderValue(creds.getUsername(),creds.getPassword()));

        for(RequestParameters.Pair header : params.getHeaders()) {
            request.addHeader(header.getName(), header.getValue());
        }

        return request;
    }

    /**
     * Logs the failed request and response with MDC context. The finally block removes all four
     * keys even if logging throws, so they do not carry over into later log lines. It expects
     * response.body() to be non-null.
     */
    public static void handleParseException(Response response, Exception e, DoughLogger logger) {
        // Suppress SocketTimeoutException logging
        if(e instanceof SocketTimeoutException){
            return;
        }

        Request request = response.request();
        try {
            logger.mdcPut("url", request.url().toString());
            logger.mdcPut("httpMethod", request.method());
            // GET and DELETE requests have no body, so requestBody is only put when one exists.
            RequestBody body = request.body();
            if(null!=body){
                logger.mdcPut("requestBody", body.toString());
            }
            logger.mdcPut("responseBody", response.body().toString());
            logger.error("Response parse exception",e);
        } finally {
            logger.mdcRemove("url", "httpMethod", "requestBody", "responseBody");
        }
    }

    private RequestBody createRequestBody(JsonRequestParameters params) {
        // The JSON body is serialized with toJson at call time, so later changes to params do not
        // affect a request that has already been built.
        return createRequestBody(params.getJsonBody().toJson());
    }

    private RequestBody createRequestBody(String body) {
        return RequestBody.Companion.create(body, jsonMediaType);
    }

    @Override
    public <T> WrappedRequestState<T> getAsync(String url, RequestParameters params, ResponseConverter<T> converter) {
        // Query parameters are appended to the URL here, and this full URL is what gets logged and
        // handed to the response handler.
        String fullUrl = URLUtil.toQueryUrl(url, params);
        logger.debug("getAsync {}",fullUrl);
        Request.Builder request = new Request.Builder()
                .url(fullUrl)
                .get();
        // Headers from params are not added here; doAsync adds them before the call is built.
        request.addHeader("Accept",converter.getMimeType());
        return doAsync(params,converter,request);
    }


    @Override
    public <T> void get(String url, RequestParameters params, ResponseConverter<T> converter, Callback<T> callback) {
        String fullUrl = URLUtil.toQueryUrl(url, params);
        logger.debug("get {}",fullUrl);
        Request.Builder request = new Request.Builder()
                .url(fullUrl)
                .get();
        request.addHeader("Accept",converter.getMimeType());
        // Called after Accept is set, so an Accept header in params becomes a second value.
        addHeaders(request,params);
        // enqueue returns at once; the result reaches callback through the DefaultOkHttpCallback
        // made by createResponseHandler.
        client.newCall(request.build()).enqueue(createResponseHandler(fullUrl,params,converter,callback));
    }

    @Override
    public <T> void put(String url, RequestParameters params, ResponseConverter<T> converter, Callback<T> callback) {
        logger.debug("put {}",url);
        // Unlike get, the params pairs go into the body and are not added to the URL.
        RequestBody body = createFormBody(params);
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept",converter.getMimeType())
                .put(body);
        addHeaders(request,params);
        client.newCall(request.build()).enqueue(createResponseHandler(url,params,converter,callback));
    }

    @Override
    public <T> WrappedRequestState<T> formPostAsync(String url, RequestParameters params, ResponseConverter<T> converter) {
        logger.debug("formPostAsync {}",url);
        RequestBody body = createFormBody(params);
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept",converter.getMimeType())
                .post(body);
        addHeaders(request,params);
        return doAsync(params,converter,request);
    }

    /**
     * With no pairs, the body is an empty string typed application/json rather than an empty form.
     * Otherwise it is a URL-encoded form whose fields keep the list order, duplicates included.
     */
    public RequestBody createFormBody(RequestParameters params) {
        List<RequestParameters.Pair> pairs = params.getPairs();
        if(pairs.isEmpty())
            return createRequestBody("");

        FormBody.Builder builder = new FormBody.Builder();
        for(RequestParameters.Pair pair : pairs){
            builder.add(pair.name,pair.value);
        }
        return builder.build();
    }

    @Override
    public <T> void formPost(String url, RequestParameters params, ResponseConverter<T> converter, Callback<T> callback) {
        logger.debug("formPost {}",url);
        RequestBody body = createFormBody(params);
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept",converter.getMimeType())
                .post(body);
        addHeaders(request,params);
        client.newCall(request.build()).enqueue(createResponseHandler(url,params,converter,callback));
    }

    @Override
    public <T> WrappedRequestState<T> jsonPostAsync(String url, JsonRequestParameters params, ResponseConverter<T> converter) {
        logger.debug("jsonPostAsync {}",url);
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept",converter.getMimeType())
                .post(createRequestBody(params));
        // doAsync adds the headers from params, so none are added here.
        return doAsync(params,converter,request);
    }

    @Override
    public <T> void jsonPost(String url,JsonRequestParameters params,ResponseConverter<T> converter,Callback<T> callback) {
        logger.debug("jsonPost {}",url);
        Request.Builder request = new Request.Builder()
            .url(url)
            .header("Accept",converter.getMimeType())
            .post(createRequestBody(params));
        addHeaders(request,params);
        // createResponseHandler also logs the JSON body at debug level before the handler is
        // returned.
        okhttp3.Callback responseHandler = createResponseHandler(url,params,converter,callback);
        client.newCall(request.build()).enqueue(responseHandler);
    }

    @Override
    public <T> void jsonPut(String url,JsonRequestParameters params,ResponseConverter<T> converter,Callback<T> callback) {
        logger.debug("jsonPut {}",url);
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept",converter.getMimeType())
                .put(createRequestBody(params));
        addHeaders(request,params);
        okhttp3.Callback responseHandler = createResponseHandler(url,params,converter,callback);
        client.newCall(request.build()).enqueue(responseHandler);
    }

    @Override
    public <T> void jsonPatch(String url,JsonRequestParameters params,ResponseConverter<T> converter,Callback<T> callback) {
        logger.debug("jsonPatch {}",url);
        Request.Builder request = new Request.Builder()
            .url(url)
            .header("Accept",converter.getMimeType())
            .patch(createRequestBody(params));
        addHeaders(request,params);
        okhttp3.Callback responseHandler = createResponseHandler(url,params,converter,callback);
        client.newCall(request.build()).enqueue(responseHandler);
    }

    @Override
    public <T> WrappedRequestState<T> jsonPatchAsync(String url,JsonRequestParameters params,ResponseConverter<T> converter) {
        logger.debug("jsonPatchAsync {}",url);
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Accept",converter.getMimeType())
                .patch(createRequestBody(params));
        return doAsync(params,converter,request);
    }

    @Override
    public <T> void delete(String url, RequestParameters params, ResponseConverter<T> converter, Callback<T> callback) {
        // DELETE sends its parameters only in the query string; no body is attached.
        String fullUrl = URLUtil.toQueryUrl(url, params);
        logger.debug("delete {}",fullUrl);
        Request.Builder request = new Request.Builder()
                .url(fullUrl)
                .delete();
        request.addHeader("Accept",converter.getMimeType());
        addHeaders(request,params);
        client.newCall(request.build()).enqueue(createResponseHandler(fullUrl,params,converter,callback));
    }

    @Override
    public <T> WrappedRequestState<T> deleteAsync(String url,RequestParameters params, ResponseConverter<T> converter) {
        String fullUrl = URLUtil.toQueryUrl(url, params);
        logger.debug("deleteAsync {}",fullUrl);
        Request.Builder request = new Request.Builder()
                .url(fullUrl)
                .delete();
        request.addHeader("Accept",converter.getMimeType());
        return doAsync(params,converter,request);
    }

    /**
     * A convenience method to run asynchronously.
     */
    protected <T> WrappedRequestState<T> doAsync(RequestParameters params,ResponseConverter<T> converter,Request.Builder request){
        addHeaders(request,params);
        WrappedRequestState<T> requestState = new WrappedRequestState<>();
        client.newCall(request.build()).enqueue(new AsyncOkHttpCallback<>(runLoop,logger,converter,requestState,invalidSessionHandler));
        return requestState;
    }

    private <T> okhttp3.Callback createResponseHandler(String fullUrl, RequestParameters params, ResponseConverter<T> converter, Callback<T> callback) {
        // Checking isDebugEnabled first means the JSON is serialized for logging only when debug
        // output is on; form parameters are never logged here.
        if(logger.isDebugEnabled() && params instanceof JsonRequestParameters) {
            String arg = ((JsonRequestParameters) params).getJsonBody().toJson();
            // Example: a 1500-character body is cut to characters 0–999; anything up to 1000
            // characters is logged unchanged.
            String reduced = arg.length() > MAX_DEBUG_REQUEST_LENGTH ? arg.substring(0,MAX_DEBUG_REQUEST_LENGTH) : arg;
            logger.debug("JSON request body: {}",reduced);
        }
        return new DefaultOkHttpCallback<>(runLoop,logger,fullUrl, params, converter, callback);
    }

    @Override
    public RequestState jsonPostWithNoResponseBody(String url, JsonRequestParameters params) {
        logger.debug("jsonPostWithNoResponseBody {}",url);
        // No Accept header is set because the response body is discarded.
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(createRequestBody(params));
        addHeaders(request,params);
        return requestWithNoResponseBody(request.build());
    }

    @Override
    public RequestState jsonPutWithNoResponseBody(String url, JsonRequestParameters params) {
        logger.debug("jsonPutWithNoResponseBody {}",url);
        Request.Builder request = new Request.Builder()
                .url(url)
                .put(createRequestBody(params));
        addHeaders(request,params);
        return requestWithNoResponseBody(request.build());
    }

    /**
     * Sends the request and reports only the status, ignoring any body. As in fetchRedirectUrl,
     * the state is updated through the run loop.
     */
    private RequestState requestWithNoResponseBody(Request request) {
        final RequestState requestState = new RequestState();
        okhttp3.Callback responseHandler = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves the status code unset and turns the exception text into
                // the error message.
                runLoop.next(() -> requestState.setErrorMessage(ExceptionUtil.toString(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The connection is released before the code and message are read; neither of them
                // needs the body.
                response.close();
                runLoop.next(() -> {
                    requestState.setStatusCode(response.code());
                    // isSuccessful covers codes 200 to 299; any other code keeps its status and
                    // stores the HTTP reason phrase as the error.
                    if(response.isSuccessful()){
                        requestState.setLoaded();
                    } else{
                        requestState.setErrorMessage(response.message());
                    }
                });
            }
        };
        client.newCall(request).enqueue(responseHandler);
        return requestState;
    }

    /**
     * Completes with the Location header of the response OkHttp delivers, or with null if there is
     * none. A redirect is only seen here if the injected client does not follow redirects itself,
     * and any status code is accepted.
     */
    @Override
    public WrappedRequestState<String> fetchRedirectUrl(String url, RequestParameters params) {
        logger.debug("fetchRedirectUrl {}",url);
        final WrappedRequestState<String> requestState = new WrappedRequestState<>();
        Request request = addHeaders(new Request.Builder()
                .url(url)
                .get(), params)
                .build();
        okhttp3.Callback responseHandler = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runLoop.next(() -> requestState.setErrorMessage(ExceptionUtil.toString(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The header is read before close and captured by the lambda, so the run-loop task
                // does not touch the closed response.
                String location = response.header("Location");
                response.close();
                runLoop.next(() -> requestState.setLoaded(location));
            }
        };
        client.newCall(request).enqueue(responseHandler);
        return requestState;
    }

}
