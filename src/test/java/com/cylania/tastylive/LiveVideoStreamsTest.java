/*
 * Starts an HTTP server, points the live-stream service at its URL through an OkHttp client on an
 * independent run loop, and checks that each fetch returns the links the server publishes at that
 * moment. The fetch helper starts a request and polls its state until the request completes. After
 * each test the server is stopped and the run loop torn down.
 */
package com.cylania.tastylive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.DummyModule;
import com.cylania.config.OkHttpClientModule;
import com.cylania.net.HttpNetworkFailureTracker;
import com.cylania.runtime.net.JsonResponseConverterImpl_Factory;
import com.cylania.runtime.net.OkHttpClientImpl_Factory;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.StreamsHttpServer;
import com.cylania.tastytrade.TastytradeStreams;
import com.cylania.util.DummyLogger;
import com.cylania.util.WrappedRequestState;

import java.util.Optional;

import okhttp3.Dns;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Live-video stream links fetched from the streams endpoint stand-in.
 */
class LiveVideoStreamsTest {

    /**
     * Shared by the client built in the test and by its network failure tracker, so it must
     * outlive every request and is torn down only after the server stops.
     */
    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    private StreamsHttpServer server;

    @AfterEach
    void stop() {
        server.stop();
        runLoop.tearDown();
    }

    /**
     * Polls every 10 ms for at most 500 rounds, about five seconds, then requires a loaded state;
     * on a timeout or an error, the assertion message carries the request's detailed status.
     */
    private TastytradeStreams fetch(TastyliveStreamService service) throws InterruptedException {
        WrappedRequestState<TastytradeStreams> state = service.fetchLiveVideoStreams();
        for (int i = 0; i < 500 && !state.isCompleted(); i++) {
            Thread.sleep(10);
        }
        assertTrue(state.isLoaded(), state.getDetailedStatus());
        return state.getValue();
    }

    @Test
    void fetchesTheLinksTheEndpointServesNow() throws Exception {
        server = new StreamsHttpServer();
        // The service is wired by hand through the generated factories: an OkHttp client built
        // with system DNS and two empty optionals, a no-op callback, the run loop and a logger,
        // then a JSON converter and the server's URL.
        TastyliveStreamService service = TastyliveStreamService_Factory.newInstance(
                OkHttpClientImpl_Factory.newInstance(OkHttpClientModule.provideOkHttpClient(DummyModule.providesPlatformDetails(),
                        Dns.SYSTEM, Optional.empty(), Optional.empty(), new HttpNetworkFailureTracker(runLoop)),
                        () -> { }, runLoop, DummyLogger.FACTORY),
                JsonResponseConverterImpl_Factory.newInstance(), server.url());

        // The four published values come back as the HLS id, the HLS link, the RTMP link and the
        // audio link, in that order.
        server.publish("show-1", "https://video.example/show-1.m3u8", "rtmp://video.example/show-1", "https://audio.example/show-1");
        TastytradeStreams streams = fetch(service);
        assertEquals("show-1", streams.getLiveHlsId());
        assertEquals("https://video.example/show-1.m3u8", streams.getLiveHls());
        assertEquals("rtmp://video.example/show-1", streams.getLiveRtmp());
        assertEquals("https://audio.example/show-1", streams.getLiveAudio());

        // Publishing again and fetching through the same service must return the new id, so the
        // second fetch reads the server again instead of returning the first result.
        server.publish("show-2", "https://video.example/show-2.m3u8", "rtmp://video.example/show-2", "https://audio.example/show-2");
        assertEquals("show-2", fetch(service).getLiveHlsId());
    }
}
