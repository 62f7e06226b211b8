/*
 * OkHttp interceptor that passes each request down the chain and reports the outcome to the shared
 * tracker: a returned response records a success, and a thrown IOException records a network
 * failure only when it matches one of the three offline types.
 */
package com.cylania.runtime.net;

import com.cylania.net.HttpNetworkFailureTracker;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.inject.Inject;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Reports network-layer IOExceptions (server unreachable, DNS failure, socket timeout) to
 * {@link HttpNetworkFailureTracker}. Non-network errors
 * (HTTP 4xx / 5xx, deserialization problems) are not treated as "offline".
 */
public class HttpNetworkFailureTrackingInterceptor implements Interceptor {

    private final HttpNetworkFailureTracker tracker;

    @Inject
    public HttpNetworkFailureTrackingInterceptor(HttpNetworkFailureTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Response response = chain.proceed(chain.request());
            // Any response that arrives, whatever its HTTP status, counts as success because the
            // server was reached.
            tracker.recordSuccess();
            return response;
        } catch (IOException e) {
            if (isOfflineIndicator(e)) {
                tracker.recordNetworkFailure();
            }
            // Rethrown in every case, so the tracking never changes what the caller sees.
            throw e;
        }
    }

    private static boolean isOfflineIndicator(Throwable t) {
        // Walks the whole cause chain so a wrapped network error still counts, e.g. an IOException
        // whose cause is an UnknownHostException returns true.
        for (Throwable cur = t; cur != null; cur = cur.getCause()) {
            if (cur instanceof UnknownHostException
                    || cur instanceof SocketException
                    || cur instanceof SocketTimeoutException) {
                return true;
            }
        }
        return false;
    }
}
