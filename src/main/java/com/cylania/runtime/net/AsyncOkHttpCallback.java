/*
 * Reports an asynchronous OkHttp request's outcome into a WrappedRequestState, scheduling every
 * state change on the RunLoop instead of the OkHttp thread. A successful body becomes a loaded
 * value or a parse error; an error status still tries to convert the body into a value, notifies
 * the InvalidSessionHandler on 401, and then records the status as an error.
 */
package com.cylania.runtime.net;

import com.cylania.net.InvalidSessionHandler;
import com.cylania.net.ResponseConverter;
import com.cylania.util.DoughLogger;
import com.cylania.util.ExceptionUtil;
import com.cylania.util.WrappedRequestState;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tasty.runloop.RunLoop;

public class AsyncOkHttpCallback<T> implements Callback {
    private final DoughLogger logger;
    private final ResponseConverter<T> converter;
    private final WrappedRequestState<T> requestState;
    private final InvalidSessionHandler invalidSessionHandler;
    private final RunLoop runLoop;
    
    public AsyncOkHttpCallback(RunLoop runLoop, DoughLogger logger, ResponseConverter<T> converter, WrappedRequestState<T> requestState, InvalidSessionHandler invalidSessionHandler) {
        this.runLoop = runLoop;
        this.logger = logger;
        this.converter = converter;
        this.requestState = requestState;
        this.invalidSessionHandler = invalidSessionHandler;
    }

    /**
     * Returns null rather than throwing, after handing the exception and response to
     * OkHttpClientImpl.handleParseException, so onResponse can report a parse error.
     */
    private T convert(Response response, InputStream inputStream) {
        try {
            return converter.convert(inputStream);
        } catch (Exception ex) {
            OkHttpClientImpl.handleParseException(response, ex, logger);
            return null;
        }
    }

    @Override
    public void onResponse(Call call, final Response response) {
        if(response.isSuccessful()) {
            // The body is closed once conversion finishes; the lambdas capture the converted
            // value, so the run loop never touches the stream.
            try(ResponseBody body = response.body()) {
                T converted = convert(response, body.byteStream());
                if(null == converted) {
                    runLoop.next(()->requestState.setErrorMessage("Failed to parse response"));
                } else {
                    runLoop.next(()->requestState.setLoaded(converted));
                }
            }
        } else {
            int statusCode = response.code();
            String statusMsg = response.message();
            try (final ResponseBody body = response.body()) {
                // Exceptions here are swallowed so the status error below is still recorded; when
                // conversion succeeds, the value is queued before the error.
                T converted = converter.convert(body.byteStream());
                runLoop.next(()->requestState.setValue(converted));
            } catch (Exception ignored) {}
            if(401 == statusCode) {
                invalidSessionHandler.onInvalidSession();
            }
            setRequestStateError(statusCode, statusMsg);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String fullMessage = ExceptionUtil.toString(e);
        // -1 stands for a failure with no HTTP status.
        setRequestStateError(-1, fullMessage);
    }

    protected void setRequestStateError(int statusCode, String statusMsg) {
        runLoop.next(()->requestState.setErrorMessage(statusMsg, statusCode));
    }
}
