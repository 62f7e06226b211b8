/*
 * Exercises updates driven by the run loop: a schedule-once updater, a delayed derived property
 * and a debounced derived property, all watching two integer properties of a small test object.
 * Each test applies its changes as one task on the loop and waits for the loop to drain before
 * reading values. Several changes made inside one task should therefore show up as a single
 * reaction.
 */
package com.cylania.runloop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.computed.DerivedDebouncedProperty;
import com.cylania.boule.computed.DerivedDelayedProperty;
import com.cylania.runtime.runloop.IndependentRunLoop;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Updaters that run once on the run loop after watched values change.
 */
class RunLoopUpdaterTest {

    /**
     * Keys for the test object's properties; derived is the key the computed properties register
     * under.
     */
    enum Property implements Key { price, size, derived }

    static class Item extends BouleObject {
        /**
         * Both properties start at 1.
         */
        final BouleProperty<Integer> price = new BouleProperty<>(this, Property.price, 1);
        final BouleProperty<Integer> size = new BouleProperty<>(this, Property.size, 1);
    }

    /**
     * A fresh loop per test instance, torn down after each test.
     */
    private final IndependentRunLoop runLoop = new IndependentRunLoop();

    @AfterEach
    void stop() {
        runLoop.tearDown();
    }

    /** Runs the changes as one run-loop task and waits until everything they scheduled has run. */
    private void changeOnLoop(Runnable changes) throws InterruptedException {
        runLoop.next(changes);
        runLoop.waitUntilEmptyTasks(2000);
    }

    @Test
    void changesToWatchedKeysRunTheUpdaterOnce() throws InterruptedException {
        Item item = new Item();
        AtomicInteger runs = new AtomicInteger();
        RunLoopUpdaters updaters = new RunLoopUpdaters(runLoop);
        // Watching both keys, the two sets below fall in one task and must coalesce into a single
        // run.
        RunLoopUpdater updater = updaters.createScheduleOnce(runs::incrementAndGet).on(item, Property.price, Property.size);

        changeOnLoop(() -> {
            item.price.set(2);
            item.size.set(3);
        });
        assertEquals(1, runs.get());

        // after tearDown further changes schedule nothing
        updaters.tearDown();
        changeOnLoop(() -> item.price.set(5));
        assertEquals(1, runs.get());
        // The change itself still applies after teardown; only the scheduled reaction has stopped.
        assertEquals(5, item.price.get());
        updater.tearDown();
    }

    @Test
    void delayedPropertyRecomputesOnTheRunLoop() throws InterruptedException {
        Item item = new Item();
        // Starts at 0 and recomputes price × size on the loop whenever either source changes.
        DerivedDelayedProperty<Integer, Item> derived = new DerivedDelayedProperty<>(runLoop, item, Property.derived, 0,
                source -> source.price.get() * source.size.get(), item.price, item.size);
        // Before any loop task runs, the derived value is still the initial 0, not 1 × 1.
        assertEquals(0, derived.get());

        changeOnLoop(() -> {
            item.price.set(4);
            item.size.set(5);
        });

        // Both changes are seen together: 4 × 5 = 20.
        assertEquals(20, derived.get());
    }

    @Test
    void debouncedPropertyComputesOnceAfterABurst() throws InterruptedException {
        Item item = new Item();
        AtomicInteger computations = new AtomicInteger();
        List<ReadOnlyProperty<?>> dependents = Arrays.asList(item.price, item.size);
        DerivedDebouncedProperty<Integer, Item> derived = new DerivedDebouncedProperty<>(runLoop, item, Property.derived, 0,
                source -> {
                    computations.incrementAndGet();
                    return source.price.get() + source.size.get();
                }, dependents);

        // Three sets, two of them on the same key, inside one task.
        changeOnLoop(() -> {
            item.price.set(10);
            item.size.set(20);
            item.price.set(30);
        });

        assertEquals(50, derived.get());
        // The single computation sees only the final values, 30 + 20 = 50; the intermediate price
        // of 10 is never computed.
        assertEquals(1, computations.get());
        derived.tearDown();
    }
}
