/*
 * Adapts an OkHttp response to an HttpClient.Callback, buffering the whole body in memory and
 * delivering success, HTTP failure or transport exception on the RunLoop. A converted body goes to
 * onSuccess. A non-success status goes to onFailed with its message and raw body text, plus this
 * object so the receiver can read url, params and converter. Exceptions from onSuccess or onFailed
 * are logged with method and url instead of escaping the run loop task.
 */
package com.cylania.runtime.net;

import com.cylania.net.HttpClient;
import com.cylania.net.ResponseConverter;
import com.cylania.util.DoughLogger;
import com.cylania.util.ExceptionUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tasty.runloop.RunLoop;

public class DefaultOkHttpCallback<T,RequestBodyType> implements Callback {
    private final DoughLogger logger;
    public final String url;
    public final RequestBodyType params;
    public final ResponseConverter<T> converter;
    public final HttpClient.Callback<T> callback;
    private final RunLoop runLoop;
    
    public DefaultOkHttpCallback(RunLoop runLoop, DoughLogger logger, String url, RequestBodyType params, ResponseConverter<T> converter, HttpClient.Callback<T> callback) {
        this.runLoop = runLoop;
        this.logger = logger;
        this.url = url;
        this.params = params;
        this.converter = converter;
        this.callback = callback;
    }

    /**
     * On a parse failure, onException is invoked right here on the thread that delivered the
     * response, with a null call, and null is returned so onResponse schedules nothing further.
     */
    private T convert(Response response, byte[] body) {
        try {
            return converter.convert(body);
        } catch (Exception ex) {
            OkHttpClientImpl.handleParseException(response, ex, logger);
            callback.onException(null, ex, ex.getMessage());
            return null;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()) {
            byte[] body = response.body().bytes();
            T converted = convert(response, body);
            if(null != converted) {
                runLoop.next(() -> {
                    try {
                        callback.onSuccess(converted);
                    } catch (Exception ex) {
                        logger.error("callback.onSuccess " + call.request().method() + " " + url, ex);
                    }
                });
            }
        } else {
            int statusCode = response.code();
            String statusMsg = response.message();
            String body = response.body().string();
            runLoop.next(()->{
                try {
                    callback.onFailed(DefaultOkHttpCallback.this, statusCode, statusMsg, body);
                } catch(Exception ex) {
                    logger.error("callback.onFailed " + call.request().method() + " " + url, ex);
                }
            });
        }
        // Runs after either branch has read the body fully into memory.
        response.close();
    }
    
    @Override
    public void onFailure(final Call call, final IOException exception) {
        String fullMessage = ExceptionUtil.toString(exception);
        runLoop.next(()->callback.onException(call, exception, fullMessage));
    }
}
