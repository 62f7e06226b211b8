/*
 * Tests the OkHttp-based client against a real HTTP server on the loopback address with a random
 * port. The server's handler records each request's method, path with query, content type and
 * body, plus its User-Agent and Accept headers, then replies by path with a fixed body or error
 * status. Each call goes through a response converter and reports either to a callback Result,
 * which completes a future the test blocks on, or to an async request state that the test polls. A
 * counter used as the invalid-session handler lets tests observe that side effect of the client.
 * The network failure tracker, which reports through the run loop, shows the other.
 */
package com.cylania.runtime.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.DummyModule;
import com.cylania.config.OkHttpClientModule;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.net.HttpClient;
import com.cylania.net.HttpNetworkFailureTracker;
import com.cylania.net.JsonArrayResponseConverter;
import com.cylania.net.JsonRequestParameters;
import com.cylania.net.RequestParameters;
import com.cylania.net.ResponseConverter;
import com.cylania.runtime.json.JsonBuilderFactoryImpl;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.util.DummyLogger;
import com.cylania.util.WrappedRequestState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * OkHttpClientImpl against a JDK HttpServer on loopback, with the OkHttpClient built the way
 * OkHttpClientModule builds it.
 */
class HttpClientTest {

    /** One request as the server saw it: method, path with query, content type, body. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * User-Agent header of each request in arrival order, indexed the same as requests.
     */
    private final List<String> userAgents = new CopyOnWriteArrayList<>();
    /**
     * Accept headers, stored through String.valueOf so a missing header appears as the string
     * null.
     */
    private final List<String> accepts = new CopyOnWriteArrayList<>();
    /**
     * Incremented by the client's invalid-session handler; counts how often it fired.
     */
    private final AtomicInteger invalidSessions = new AtomicInteger();
    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    private HttpServer server;
    private String base;
    private HttpNetworkFailureTracker tracker;
    private OkHttpClientImpl client;

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        tracker = new HttpNetworkFailureTracker(runLoop);
        // Built by the same provider method the application module uses, here with system DNS and
        // both optional arguments empty, and with the tracker installed so request outcomes reach
        // it.
        OkHttpClient okHttp = OkHttpClientModule.provideOkHttpClient(DummyModule.providesPlatformDetails(),
                Dns.SYSTEM, Optional.empty(), Optional.empty(), tracker);
        // The run loop given here is the one tests drain before checking async state and the
        // tracker.
        client = new OkHttpClientImpl(okHttp, invalidSessions::incrementAndGet, runLoop, DummyLogger.FACTORY);
    }

    @AfterEach
    void stop() {
        server.stop(0);
        runLoop.tearDown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // A missing content type is logged as "-" and parameters such as a charset are cut off, so
        // the expected strings stay stable.
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + (null == contentType ? "-" : contentType.split(";")[0]) + " " + body);
        userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
        accepts.add(String.valueOf(exchange.getRequestHeaders().getFirst("Accept")));
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        // Each path selects a fixed reply; unknown paths echo their path in a JSON object, which
        // lets a test confirm the request reached the intended URL.
        switch (path) {
            case "/array":
                reply = "[{\"id\":1},{\"id\":2}]";
                break;
            case "/durable":
                // NaN is not valid JSON, so only a lenient converter can read this body.
                reply = "{\"price\":NaN,\"name\":\"x\"}";
                break;
            case "/text":
                reply = "plain words";
                break;
            case "/xml":
                reply = "<?xml version=\"1.0\"?><account><number>5WT01</number></account>";
                break;
            case "/boom":
                // A server error with a JSON body, used to check that onFailed gets both the
                // status and the body.
                status = 500;
                reply = "{\"error\":\"broken\"}";
                break;
            case "/expired":
                // This 401 is what triggers the invalid-session handler in the async test.
                status = 401;
                reply = "{\"error\":\"session\"}";
                break;
            default:
                reply = "{\"ok\":true,\"path\":\"" + path + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The exact byte length is sent as the content length before the body is written.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Collects one Callback outcome: the value, "failed CODE BODY" or "exception". */
    private static final class Result<T> implements HttpClient.Callback<T> {
        /**
         * Completed by whichever callback fires first; a CompletableFuture ignores any later
         * completion.
         */
        final CompletableFuture<Object> outcome = new CompletableFuture<>();
        /**
         * Source object from onFailed, which the server-error test reads to check the URL that was
         * sent.
         */
        Object failedSource;

        @Override
        public void onSuccess(T response) {
            outcome.complete(response);
        }

        @Override
        public void onFailed(Object source, int statusCode, String statusMessage, String error) {
            failedSource = source;
            // Encodes a failure as one string with the status code and error body, so tests
            // compare a single value.
            outcome.complete("failed " + statusCode + " " + error);
        }

        @Override
        public void onException(Object source, Object exception, String message) {
            outcome.complete("exception");
        }

        Object get() throws Exception {
            // Blocks up to five seconds; a timeout throws and fails the test.
            return outcome.get(5, TimeUnit.SECONDS);
        }
    }

    private JsonRequestParameters json(String name, int value) {
        // Wraps a one-field JSON object such as {"qty":1} as a request body.
        return new JsonRequestParameters(new JsonBuilderFactoryImpl().createObject().add(name, value));
    }

    @Test
    void sendsEveryMethodWithItsParametersAndBody() throws Exception {
        JsonResponseConverterImpl converter = new JsonResponseConverterImpl();
        // Parameters keep their insertion order and appear in the query as symbol=SPY&page=2.
        RequestParameters query = new RequestParameters().add("symbol", "SPY").add("page", 2);

        Result<SourceHelper> get = new Result<>();
        client.get(base + "/quotes", query, converter, get);
        // The default reply echoes the path, so the parsed field shows the GET reached /quotes.
        assertEquals("/quotes", ((SourceHelper) get.get()).get("path"));

        Result<SourceHelper> form = new Result<>();
        // The space in "a b" is form-encoded as %20 in the expected body.
        client.formPost(base + "/login", new RequestParameters().add("user", "a b").add("pass", "x"), converter, form);
        form.get();

        Result<SourceHelper> post = new Result<>();
        client.jsonPost(base + "/orders", json("qty", 1), converter, post);
        post.get();
        Result<SourceHelper> put = new Result<>();
        client.jsonPut(base + "/orders/1", json("qty", 2), converter, put);
        put.get();
        Result<SourceHelper> patch = new Result<>();
        client.jsonPatch(base + "/orders/1", json("qty", 3), converter, patch);
        patch.get();

        Result<SourceHelper> delete = new Result<>();
        client.delete(base + "/orders/1", new RequestParameters().add("reason", "done"), converter, delete);
        delete.get();
        // The async delete has no callback, so completion is polled through the loaded flag of the
        // returned state.
        WrappedRequestState<SourceHelper> deleteAsync = client.deleteAsync(base + "/orders/2", new RequestParameters().add("reason", "done"), converter);
        awaitTrue(deleteAsync::isLoaded);

        // GET and DELETE carry no content type and no body, with their parameters in the query
        // string; the form post and the JSON methods send typed bodies.
        assertEquals(List.of(
                "GET /quotes?symbol=SPY&page=2 - ",
                "POST /login application/x-www-form-urlencoded user=a%20b&pass=x",
                "POST /orders application/json {\"qty\":1}",
                "PUT /orders/1 application/json {\"qty\":2}",
                "PATCH /orders/1 application/json {\"qty\":3}",
                "DELETE /orders/1?reason=done - ",
                "DELETE /orders/2?reason=done - "), requests);
        // Index 6 is the seventh request, the async delete, and its Accept header must equal the
        // converter's MIME type.
        assertEquals(converter.getMimeType(), accepts.get(6));
        // The user agent comes from the platform details, name/version.
        assertEquals("test/test", userAgents.get(0));
    }

    @Test
    void convertsJsonDurableJsonArrayTextAndXmlBodies() throws Exception {
        Result<SourceHelper> durable = new Result<>();
        // The durable converter still reads the name despite the NaN price.
        client.get(base + "/durable", new RequestParameters(), new DurableJsonResponseConverterImpl(), durable);
        assertEquals("x", ((SourceHelper) durable.get()).get("name"));

        Result<SourceArrayHelper> array = new Result<>();
        // The array converter wraps the plain JSON converter to read a top-level array; the second
        // item's id is 2.
        client.get(base + "/array", new RequestParameters(), new JsonArrayResponseConverter(new JsonResponseConverterImpl()), array);
        SourceArrayHelper items = (SourceArrayHelper) array.get();
        assertEquals(2, items.length());
        assertEquals(2, items.getChild(1).getInt("id", 0));

        Result<String> text = new Result<>();
        client.get(base + "/text", new RequestParameters(), new TextResponseConverterImpl(), text);
        assertEquals("plain words", text.get());

        Result<SourceHelper> xml = new Result<>();
        // The XML converter exposes the number element under the account as a field.
        client.get(base + "/xml", new RequestParameters(), new XmlResponseConverterImpl(), xml);
        assertEquals("5WT01", ((SourceHelper) xml.get()).get("number"));
    }

    @Test
    void plainJsonConverterRejectsABodyThatIsNotAnObject() throws Exception {
        Result<SourceHelper> result = new Result<>();
        client.get(base + "/array", new RequestParameters(), new JsonResponseConverterImpl(), result);
        // A top-level array ends in onException, not onFailed, because the HTTP status itself was
        // 200.
        assertEquals("exception", result.get());
    }

    @Test
    void serverErrorReachesOnFailedWithTheUrlThatWasSent() throws Exception {
        Result<SourceHelper> result = new Result<>();
        client.delete(base + "/boom", new RequestParameters().add("id", "7"), new JsonResponseConverterImpl(), result);
        assertEquals("failed 500 {\"error\":\"broken\"}", result.get());
        // The failure source is the client's callback object, whose url includes the query the
        // client appended.
        assertEquals(base + "/boom?id=7", ((DefaultOkHttpCallback<?, ?>) result.failedSource).url);
    }

    @Test
    void unauthorizedAsyncRequestCallsTheInvalidSessionHandler() throws Exception {
        WrappedRequestState<SourceHelper> state = client.getAsync(base + "/expired", new RequestParameters(), new JsonResponseConverterImpl());
        // The async state is updated through the run loop, so the loop is drained before polling
        // it.
        runLoop.waitUntilEmptyTasks(5000);
        awaitTrue(state::isError);
        assertEquals(401, state.getStatusCode());
        // A single 401 calls the session handler exactly once.
        assertEquals(1, invalidSessions.get());
    }

    @Test
    void trackerGoesOfflineWhenTheServerIsGone() throws Exception {
        Result<SourceHelper> ok = new Result<>();
        client.get(base + "/ping", new RequestParameters(), new JsonResponseConverterImpl(), ok);
        ok.get();
        // After a successful call the tracker must stay online once its run-loop work has run.
        runLoop.waitUntilEmptyTasks(5000);
        assertFalse(tracker.isOffline());

        // With the server stopped, the next request fails at the connection level instead of
        // receiving a status.
        server.stop(0);
        Result<SourceHelper> gone = new Result<>();
        client.get(base + "/ping", new RequestParameters(), new JsonResponseConverterImpl(), gone);
        // A refused connection is reported through onException.
        assertEquals("exception", gone.get());
        runLoop.waitUntilEmptyTasks(5000);
        // The tracker reports offline only after its queued update has run on the loop.
        assertTrue(tracker.isOffline());
    }

    /**
     * Polls every 10 ms for up to five seconds without draining the run loop, then asserts so a
     * timeout fails with the condition still false.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
