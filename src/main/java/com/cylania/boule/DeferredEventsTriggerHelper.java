/*
 * Collects events to fire later, keeping at most one before-event and one after-event per key, and
 * sends them to an eventer that is fetched only at release time.
 */
package com.cylania.boule;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class DeferredEventsTriggerHelper<E extends Event> {
    private final Map<Key, E> beforeEvents = new HashMap<>();
    private final Map<Key, E> afterEvents = new HashMap<>();
    private Supplier<Eventer<E>> eventerSupplier;

    public DeferredEventsTriggerHelper(Supplier<Eventer<E>> eventSupplier) {
        eventerSupplier = eventSupplier;
    }

    public void addBefore(E event) {
        // A later event with the same key replaces the earlier one.
        beforeEvents.put(event.getKey(), event);
    }

    public void addAfter(E event) {
        afterEvents.put(event.getKey(), event);
    }

    public void releaseEvents() {
        // If the supplier yields null, nothing fires and the stored events stay in the maps.
        Eventer<E> eventer = eventerSupplier.get();
        if (null == eventer) {
            return;
        }
        // Every before-event fires ahead of every after-event; within each group the order follows
        // HashMap iteration and is unspecified.
        for (E event : beforeEvents.values()) {
            eventer.willTrigger(event);
        }
        for (E event : afterEvents.values()) {
            eventer.trigger(event);
        }
    }
}
