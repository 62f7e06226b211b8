/*
 * Checks that a paused DebounceQueue passes nothing to its flush callback until it is resumed, and
 * then hands over everything added in one batch. Pause and add run in one run-loop task and resume
 * in another, and before each check the test sleeps 100 ms and waits for the loop's tasks to
 * drain.
 */
package com.cylania.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.runtime.runloop.IndependentRunLoop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DebounceQueueTest {

    @Test
    void pausedQueueHoldsItsItemsUntilResumed() throws Exception {
        IndependentRunLoop runLoop = new IndependentRunLoop();
        List<Collection<String>> flushed = new ArrayList<>();
        DebounceQueue<String> queue = new DebounceQueue<>(runLoop, 10, 20L, flushed::add);
        runLoop.next(() -> {
            queue.pause();
            queue.add(List.of("SPY", "QQQ"));
        });
        Thread.sleep(100);
        runLoop.waitUntilEmptyTasks(2000);
        assertTrue(flushed.isEmpty());

        runLoop.next(queue::resume);
        Thread.sleep(100);
        runLoop.waitUntilEmptyTasks(2000);
        assertEquals(1, flushed.size());
        // Set.copyOf compares the batch's contents without depending on their order.
        assertEquals(Set.of("SPY", "QQQ"), Set.copyOf(flushed.get(0)));
        runLoop.tearDown();
    }
}
