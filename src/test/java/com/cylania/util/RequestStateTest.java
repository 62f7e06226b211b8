/*
 * Exercises the request-state types: WrappedRequestState passes values through thenApply and
 * thenCompose and errors through onError, AllRequestState combines parts, and
 * AsyncTaskService.asyncRetry repeats a supplier until it succeeds or runs out of tries.
 * Completion moves down a chain as soon as the source is set. The retry tests run once on an
 * IndependentRunLoop, which must be drained, and once on DummyRunLoop, where the result is already
 * final when asyncRetry returns.
 */
package com.cylania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.runtime.runloop.DummyRunLoop;
import com.cylania.runtime.runloop.IndependentRunLoop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Request states chained, combined and retried.
 */
class RequestStateTest {

    @Test
    void wrappedStatesChainValuesThroughApplyAndCompose() {
        WrappedRequestState<Integer> source = new WrappedRequestState<>();
        // The chain is built while the source is still pending, so the result is not completed
        // yet.
        WrappedRequestState<String> result = source
                .thenApply(i -> i * 2)
                .thenCompose(i -> WrappedRequestState.wrappedSuccess("v" + i));
        assertFalse(result.isCompleted());

        // Loading the source runs the chain at once: 21 * 2 = 42, which composes to v42.
        source.setLoaded(21);

        assertTrue(result.isLoaded());
        assertEquals("v42", result.getValue());
    }

    @Test
    void anErrorSkipsTheAppliersAndReachesTheErrorHandler() {
        WrappedRequestState<Integer> source = new WrappedRequestState<>();
        List<String> handled = new ArrayList<>();
        WrappedRequestState<Integer> result = source
                .thenApply(i -> {
                    handled.add("applied");
                    return i;
                })
                .onError(rs -> handled.add(rs.getErrorMessage()));

        // The error skips the applier, so only the error message reaches the list.
        source.setErrorMessage("boom");

        assertTrue(result.isError());
        assertEquals("boom", result.getErrorMessage());
        assertEquals(List.of("boom"), handled);
    }

    @Test
    void allRequestStateLoadsWhenEveryPartLoadsAndFailsOnAnyError() {
        RequestState first = new RequestState();
        RequestState second = new RequestState();
        // The combined state waits for every part to load.
        AllRequestState all = AllRequestState.from(first, second);

        first.setLoaded();
        assertFalse(all.isCompleted());
        second.setLoaded();
        assertTrue(all.isLoaded());

        // A single error fails the whole, carrying its message and status code 503.
        AllRequestState failed = AllRequestState.from(RequestState.success(), RequestState.error("down", 503));
        assertTrue(failed.isError());
        assertEquals(503, failed.getStatusCode());
        assertEquals("down", failed.getErrorMessage());
        // With no parts, the combined state is loaded at once.
        assertTrue(AllRequestState.from().isLoaded());
    }

    @Test
    void asyncRetrySucceedsOnALaterTry() throws InterruptedException {
        IndependentRunLoop runLoop = new IndependentRunLoop();
        AsyncTaskService service = new AsyncTaskService(runLoop, AsyncTaskService.NULL);
        AtomicInteger tries = new AtomicInteger();

        // The first try sees 1 < 2 and returns an error; the second sees 2 < 2 as false and
        // succeeds, well within the 3 tries.
        WrappedRequestState<RequestState> result = service.asyncRetry(3,
                () -> tries.incrementAndGet() < 2 ? RequestState.error("busy") : RequestState.success());
        // The tries are scheduled on the loop, so nothing has completed until the loop is drained.
        assertFalse(result.isCompleted());
        runLoop.waitUntilEmptyTasks(5000);
        runLoop.tearDown();

        assertTrue(result.isLoaded());
        assertEquals(2, tries.get());
    }

    @Test
    void asyncRetryPassesOnTheLastFailureWhenTriesRunOut() {
        // Here the result is already final when asyncRetry returns, with no draining.
        AsyncTaskService service = new AsyncTaskService(DummyRunLoop.INSTANCE, AsyncTaskService.NULL);
        AtomicInteger tries = new AtomicInteger();

        WrappedRequestState<RequestState> result = service.asyncRetry(1, () -> {
            tries.incrementAndGet();
            return RequestState.error("busy");
        });

        assertTrue(result.isError());
        assertEquals("busy", result.getErrorMessage());
        // On failure the wrapped value stays null; the last error's message is passed on instead.
        assertNull(result.getValue());
        assertEquals(1, tries.get());
    }
}
