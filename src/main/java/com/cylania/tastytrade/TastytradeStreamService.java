/*
 * Fetches the live stream listing over HTTP and hands back a WrappedRequestState that the request
 * callback fills in later. A successful response is turned into a SourceHelper by the JSON
 * converter, and parseStreams copies four string fields from its "streams" child into a
 * TastytradeStreams. A failed response stores its body and HTTP status as the error, and an
 * exception stores its message with the code -1.
 */
package com.cylania.tastytrade;

import com.cylania.mapping.SourceHelper;
import com.cylania.net.HttpClient;
import com.cylania.net.JsonResponseConverter;
import com.cylania.net.RequestParameters;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

@Reusable
public class TastytradeStreamService {

  public static final String STREAMS_URL = "https://feeds.broker.example/api/v1/streams";

  private final HttpClient httpClient;
  private final JsonResponseConverter jsonResponseConverter;

  @Inject
  public TastytradeStreamService(HttpClient httpClient, JsonResponseConverter jsonResponseConverter) {
    this.httpClient = httpClient;
    this.jsonResponseConverter = jsonResponseConverter;
  }

  @JsMethod
  public WrappedRequestState<TastytradeStreams> fetchLiveVideoStreams() {
    // The holder is returned right after the request is issued and gets its state only when a
    // callback runs, so callers must watch it rather than read data on return.
    final WrappedRequestState<TastytradeStreams> wrapped = new WrappedRequestState<>();
    httpClient.get(STREAMS_URL, new RequestParameters(), jsonResponseConverter, new HttpClient.Callback<SourceHelper>() {
      @Override
      public void onSuccess(SourceHelper response) {
        TastytradeStreams streams = parseStreams(response);
        wrapped.setLoaded(streams);
      }

      @Override
      public void onFailed(Object request, int statusCode, String status, String body) {
        wrapped.setErrorMessage(body, statusCode);
      }

      @Override
      public void onException(Object request, Object exception, String error) {
        // -1 marks errors that have no HTTP status, setting them apart from the real status codes
        // passed by onFailed.
        wrapped.setErrorMessage(error, -1);
      }
    });
    return wrapped;
  }

  /**
   * Reads only the nested "streams" object; e.g. {"streams":{"live_hls":"x"}} sets liveHls to "x".
   */
  public static TastytradeStreams parseStreams(SourceHelper helper) {
    TastytradeStreams streams = new TastytradeStreams();
    SourceHelper streamsHelper = helper.getChild("streams");
    streams.setLiveHlsId(streamsHelper.get("live_hls_id"));
    streams.setLiveHls(streamsHelper.get("live_hls"));
    streams.setLiveRtmp(streamsHelper.get("live_rtmp"));
    streams.setLiveAudio(streamsHelper.get("live_audio"));
    return streams;
  }
}
