/*
 * Fetches the live video stream descriptors over HTTP and hands them to JavaScript callers as a
 * request-state wrapper that is filled in by callbacks. fetchLiveVideoStreams creates the wrapper
 * and issues the GET. On success the callback passes the JSON through parseStreams and marks the
 * wrapper loaded; on failure or exception it records an error message with a status code. The
 * endpoint is injected, and determineStreamsUrl picks between the production and staging
 * constants.
 */
package com.cylania.tastylive;

import com.cylania.mapping.SourceHelper;
import com.cylania.net.HttpClient;
import com.cylania.net.JsonResponseConverter;
import com.cylania.net.RequestParameters;
import com.cylania.tastytrade.TastytradeStreams;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import javax.inject.Inject;
import javax.inject.Named;

import jsinterop.annotations.JsMethod;

@Reusable
public class TastyliveStreamService {

    public static final String STREAMS_URL = "https://feeds.example/api/v1/streams";
    public static final String STAGING_STREAMS_URL = "https://gateway-qa.example/api/v1/streams";

    /**
     * Returns the staging constant when true and the production constant otherwise.
     */
    public static String determineStreamsUrl(boolean isStaging) {
        return isStaging ? STAGING_STREAMS_URL : STREAMS_URL;
    }

    private final HttpClient httpClient;
    private final JsonResponseConverter jsonResponseConverter;
    private final String streamsUrl;

    @Inject
    public TastyliveStreamService(HttpClient httpClient,
                                  JsonResponseConverter jsonResponseConverter,
                                  @Named("tastyliveStreamsUrl") String streamsUrl) {
        this.httpClient = httpClient;
        this.jsonResponseConverter = jsonResponseConverter;
        this.streamsUrl = streamsUrl;
    }

    @JsMethod
    public WrappedRequestState<TastytradeStreams> fetchLiveVideoStreams() {
        // The wrapper exists before the request so the callbacks can fill it in; callers get it
        // back at once and must treat it as possibly still pending.
        WrappedRequestState<TastytradeStreams> wrapped = new WrappedRequestState<>();
        httpClient.get(streamsUrl, new RequestParameters(), jsonResponseConverter, new HttpClient.Callback<SourceHelper>() {
            @Override
            public void onSuccess(SourceHelper json) {
                TastytradeStreams streams = parseStreams(json);
                wrapped.setLoaded(streams);
            }

            @Override
            public void onFailed(Object request, int statusCode, String statusText, String responseText) {
                wrapped.setErrorMessage(responseText, statusCode);
            }

            @Override
            public void onException(Object request, Object ex, String responseText) {
                // An exception has no HTTP status, so -1 stands in as the code.
                wrapped.setErrorMessage(responseText, -1);
            }
        });
        return wrapped;
    }

    public static TastytradeStreams parseStreams(SourceHelper json) {
        TastytradeStreams streams = new TastytradeStreams();
        // Expects a top-level "streams" object and reads all four stream fields from that child.
        SourceHelper streamsHelper = (SourceHelper) json.getChild("streams");
        streams.setLiveHlsId(streamsHelper.get("live_hls_id"));
        streams.setLiveHls(streamsHelper.get("live_hls"));
        streams.setLiveRtmp(streamsHelper.get("live_rtmp"));
        streams.setLiveAudio(streamsHelper.get("live_audio"));
        return streams;
    }
}
