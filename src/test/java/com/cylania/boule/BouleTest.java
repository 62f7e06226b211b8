/*
 * Exercises BouleObject observation through a small Item model. A property change reaches
 * before-observers while the old value is still in place and after-observers once the new one is.
 * A computed total keeps its result until one of its triggers changes. Grouped change blocks hold
 * events back until they end, and MapBy keeps a mapped array in step with an ArrayProxy source.
 * The computations counter on Item is how the tests see whether the computer ran.
 */
package com.cylania.boule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cylania.boule.computed.ArrayComputedProperty;
import com.cylania.boule.computed.ComputedProperty;
import com.cylania.boule.computed.array.MapBy;
import com.cylania.util.ArrayProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Observable objects, properties, computed values and grouped changes.
 */
class BouleTest {

    /**
     * These constants are the keys under which properties, observers and triggers register; names
     * is shared by every Named, and total is reused as the key of the mapped arrays.
     */
    enum Property implements Key { price, size, total, names }

    /** A small model with two properties and a total computed from them. */
    static class Item extends BouleObject {
        final BouleProperty<Integer> price = new BouleProperty<>(this, Property.price, 2);
        final BouleProperty<Integer> size = new BouleProperty<>(this, Property.size, 3);
        /**
         * Incremented on each run of the total computer, so tests can count recomputations.
         */
        int computations;
        /**
         * With the defaults 2 and 3 the first get yields 2 × 3 = 6; the result is kept until price
         * or size changes.
         */
        final ComputedProperty<Integer, Item> total = ComputedProperty.build(Integer.class, this)
                .property(Property.total)
                .triggers(Property.price, Property.size)
                .computer(item -> {
                    computations++;
                    return item.price.get() * item.size.get();
                });
    }

    @Test
    void changeReachesBeforeAndAfterObserversWithOldAndNewValues() {
        Item item = new Item();
        List<String> seen = new ArrayList<>();
        // The "now" part reads price inside each observer: 2 in the before observer and 5 in the
        // after one, which shows when each runs.
        item.addBeforeObserver(Property.price, e -> seen.add("before " + e.getOldValue() + "->" + e.getNewValue() + " now " + item.price.get()));
        item.addObserver(Property.price, e -> seen.add("after " + e.getOldValue() + "->" + e.getNewValue() + " now " + item.price.get()));

        item.price.set(5);
        item.price.set(5); // equal value: no event

        assertEquals(Arrays.asList("before 2->5 now 2", "after 2->5 now 5"), seen);
    }

    @Test
    void computedPropertyRecomputesOnlyAfterADependencyChanges() {
        Item item = new Item();
        assertEquals(6, item.total.get());
        // The second get returns the kept 6, so computations stays at 1.
        assertEquals(6, item.total.get());
        assertEquals(1, item.computations);

        item.size.set(10);

        // After size becomes 10, total is 2 × 10 = 20, computed once more.
        assertEquals(20, item.total.get());
        assertEquals(2, item.computations);
    }

    @Test
    void groupedChangesFireOncePerKeyWhenTheBlockEnds() {
        Item item = new Item();
        List<Object> seen = new ArrayList<>();
        item.addObserver(Property.price, e -> seen.add(e.getNewValue()));

        // Both sets inside the block are held back; when try-with-resources closes the block, only
        // the last value, 7, reaches the observer as one event for the key.
        try (DeferredBlock block = item.beginPropertyChanges()) {
            item.price.set(5);
            item.price.set(7);
            // a nested begin gets the no-op block and releases nothing
            item.beginPropertyChanges().end();
            assertEquals(0, seen.size());
        }
        assertEquals(Arrays.asList(7), seen);
    }

    @Test
    void endingABlockTwiceReleasesOnce() {
        Item item = new Item();
        List<Object> seen = new ArrayList<>();
        item.addObserver(Property.price, e -> seen.add(e.getNewValue()));

        DeferredBlock block = item.beginPropertyChanges();
        item.price.set(9);
        block.end();
        // a second end must not close a later block
        DeferredBlock later = item.beginPropertyChanges();
        // The stale block's second end must leave later open, so the set of 4 stays deferred until
        // later.end releases it.
        block.end();
        item.price.set(4);
        assertEquals(Arrays.asList(9), seen);
        later.end();
        assertEquals(Arrays.asList(9, 4), seen);
    }

    @Test
    void onceObserverRunsForOneEventOnly() {
        Item item = new Item();
        List<Object> seen = new ArrayList<>();
        // The observer is dropped after its first event, so the set to 6 goes unseen.
        item.addObserverOnce(Property.price, e -> seen.add(e.getNewValue()));

        item.price.set(5);
        item.price.set(6);

        assertEquals(Arrays.asList(5), seen);
    }

    @Test
    void tearDownReleasesEveryRegisteredPartOnce() {
        Item item = new Item();
        List<String> torn = new ArrayList<>();
        item.registerForTearDown(() -> torn.add("a"), () -> torn.add("b"), () -> torn.add("c"));

        // Parts are released in registration order, and a second tearDown throws
        // IllegalStateException.
        item.tearDown();

        assertEquals(Arrays.asList("a", "b", "c"), torn);
        assertThrows(IllegalStateException.class, item::tearDown);
    }

    static class Named extends BouleObject {
        final BouleProperty<String> name;

        Named(String name) {
            // Every Named uses the same names key, which MapBy watches on each item through
            // itemProperty.
            this.name = new BouleProperty<>(this, Property.names, name);
        }
    }

    @Test
    void mapByKeepsTheMappedArrayInStepWithItsSource() {
        ArrayProxy<Named> source = new ArrayProxy<>();
        Named a = new Named("a");
        Named b = new Named("b");
        source.add(a);
        source.add(b);
        // Each source item maps through the accessor to its name, and a names change on an item
        // updates its entry.
        ArrayComputedProperty<BouleArray<String>, String, Named, ArrayProxy<Named>> names =
                MapBy.build(source, String.class)
                        .property(Property.total)
                        .itemProperty(Property.names)
                        .accessor(item -> item.name.get());
        assertEquals(Arrays.asList("a", "b"), names.get());

        // Traced: [a, b] becomes [z, a, b] on the insert at 0, then [z, a] on the removal, then
        // [z, A] on the rename.
        source.add(0, new Named("z"));
        source.remove(b);
        a.name.set("A");

        assertEquals(Arrays.asList("z", "A"), names.get());
    }

    @Test
    void tearingDownAMappedArrayLeavesItsSourceAlone() {
        ArrayProxy<Named> source = new ArrayProxy<>();
        source.add(new Named("a"));
        source.add(new Named("b"));
        ArrayComputedProperty<BouleArray<String>, String, Named, ArrayProxy<Named>> names =
                MapBy.build(source, String.class)
                        .property(Property.total)
                        .itemProperty(Property.names)
                        .accessor(item -> item.name.get());

        // Only the mapped array is torn down; the source keeps both of its items.
        names.tearDown();

        assertEquals(2, source.size());
    }
}
