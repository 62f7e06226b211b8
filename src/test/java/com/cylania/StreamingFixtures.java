/*
 * Test helpers: webSockets builds client factories over the OkHttp setup of OkHttpClientModule,
 * onLoop moves work from a blocked test thread onto the run loop through a CompletableFuture, and
 * waitFor polls a condition with sleeps. There is no instance state; SNAPSHOTS is one shared stub.
 */
package com.cylania;

import com.cylania.config.DummyModule;
import com.cylania.config.OkHttpClientModule;
import com.cylania.net.HttpNetworkFailureTracker;
import com.cylania.net.WebSocketClientFactory;
import com.cylania.runtime.net.ConcurrentWebSocketClient;
import com.cylania.runtime.net.OkHttpWebSocketClient;
import com.cylania.stubs.service.InMemoryStockSnapshotService;
import com.cylania.util.DummyLogger;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dns;

import tasty.runloop.RunLoop;

/**
 * Shared pieces of the streaming tests: websocket clients built as the app builds them, and waits
 * on the run loop and on conditions.
 */
public final class StreamingFixtures {

    /**
     * Private constructor, since only static members are used.
     */
    private StreamingFixtures() {}

    /**
     * The quote service asks for stock snapshots before it streams them; none is given, so each
     * loads at once with an error and the stream fills the quotes.
     */
    public static final InMemoryStockSnapshotService SNAPSHOTS = new InMemoryStockSnapshotService();

    /**
     * OkHttp websocket clients behind the read/write lock, on the OkHttpClient of OkHttpClientModule.
     */
    public static WebSocketClientFactory webSockets(RunLoop runLoop) {
        // One OkHttpClient per webSockets call, shared by every client the returned factory makes;
        // the failure tracker is bound to the given run loop.
        okhttp3.OkHttpClient okHttp = OkHttpClientModule.provideOkHttpClient(DummyModule.providesPlatformDetails(),
                Dns.SYSTEM, Optional.empty(), Optional.empty(), new HttpNetworkFailureTracker(runLoop));
        // Each client gets its own single-thread executor of daemon threads, so clients left open
        // don't keep the test JVM alive.
        return () -> new ConcurrentWebSocketClient(new OkHttpWebSocketClient(okHttp, Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }), DummyLogger.FACTORY));
    }

    /**
     * Runs the task on the run loop and returns its result.
     */
    public static <T> T onLoop(RunLoop runLoop, Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // If the loop never runs the task, get throws TimeoutException after 5 s; a failing task
        // surfaces as an ExecutionException wrapping its error.
        runLoop.next(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    /**
     * Waits up to 5 s for the condition; returns whether it came true.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a sleep of at least 10 ms each, so the full wait lasts ten seconds or
        // more before one last check.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
