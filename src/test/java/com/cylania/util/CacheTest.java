/*
 * Covers four caching and history helpers: LruCache evicting by recency, LruTtlCache recreating by
 * an explicit clock, TtlCache expiring on an IndependentRunLoop and reporting removals through a
 * callback, and UndoRedoHistory walking saved states. Creator callbacks record each key they
 * build, so the tests can count recreations.
 */
package com.cylania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.runtime.runloop.IndependentRunLoop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * LRU eviction, TTL expiry on the run loop, undo/redo.
 */
class CacheTest {

    @Test
    void lruCacheEvictsTheLeastRecentlyUsedEntry() {
        List<String> created = new ArrayList<>();
        // Capacity 2; the list records every creation, so a repeated key in it means the entry was
        // evicted and rebuilt.
        LruCache<String, String> cache = new LruCache<>(2, key -> {
            created.add(key);
            return key.toUpperCase();
        });

        cache.get("a");
        cache.get("b");
        cache.get("a"); // a is now the most recent
        cache.get("c"); // evicts b
        assertEquals("A", cache.get("a"));
        // At this point b was evicted, so it is rebuilt; that evicts c, the least recent of a and
        // c. The creation order is a, b, c, b.
        assertEquals("B", cache.get("b"));

        assertEquals(List.of("a", "b", "c", "b"), created);
    }

    @Test
    void lruTtlCacheRecreatesAnExpiredEntry() {
        List<String> created = new ArrayList<>();
        // Each value is the running creation count, so a value of 2 proves the entry was rebuilt.
        LruTtlCache<String, Integer> cache = new LruTtlCache<>(10, key -> {
            created.add(key);
            return created.size();
        }, 1000);
        long now = System.currentTimeMillis();

        // Time is passed in, so expiry is tested without sleeping: +500 ms is inside the 1000 ms
        // lifetime and +60,000 ms is past it.
        assertEquals(1, cache.get("a", now));
        assertEquals(1, cache.get("a", now + 500));
        assertEquals(2, cache.get("a", now + 60_000));
    }

    @Test
    void ttlCacheExpiresEntriesOnTheRunLoop() throws InterruptedException {
        IndependentRunLoop runLoop = new IndependentRunLoop();
        BlockingQueue<List<String>> removed = new LinkedBlockingQueue<>();
        // Only non-empty removal batches are queued, so the poll below waits for the real expiry
        // of a.
        TtlCache<String, String> cache = new TtlCache<>(runLoop, 50, key -> key + "!", values -> {
            if (!values.isEmpty()) {
                removed.add(values);
            }
        });
        BlockingQueue<String> read = new LinkedBlockingQueue<>();

        // the cache is used from the run loop only, like its interval
        runLoop.next(() -> read.add(cache.get("a")));
        assertEquals("a!", read.poll(2, TimeUnit.SECONDS));
        List<String> expired = removed.poll(2, TimeUnit.SECONDS);

        assertNotNull(expired);
        assertEquals(List.of("a!"), expired);
        // The cache is torn down on its own loop, and the loop is drained before it is stopped.
        runLoop.next(cache::tearDown);
        runLoop.waitUntilEmptyTasks(2000);
        runLoop.tearDown();
    }

    @Test
    void undoRedoWalksTheSavedStates() {
        UndoRedoHistory<String> history = new UndoRedoHistory<>();
        // Undo on an empty history returns null.
        assertNull(history.undo());
        history.save("one");
        history.save("two");
        history.save("three");

        // Undo steps back from the current three to two.
        assertEquals("two", history.undo());
        assertEquals("one", history.undo());
        assertEquals("one", history.undo()); // stays at the oldest
        assertEquals("two", history.redo());

        // saving after an undo drops the redo branch
        history.save("other");
        // The new save after the undo discards two's redo path, so redo from two now leads to
        // other.
        assertFalse(history.isRedoAvailable());
        assertTrue(history.isUndoAvailable());
        assertEquals("two", history.undo());
        assertEquals("other", history.redo());
    }
}
