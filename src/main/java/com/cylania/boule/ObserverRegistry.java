/*
 * Maps each key to its own Observers list, creating a list on the first add and dropping it once
 * remove or trigger leaves it empty. The owner id is passed to every list so their error messages
 * name this registry.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ObserverRegistry<E extends Event> {
    private final String ownerId;
    private final Map<Key, Observers<E>> registry;

    public ObserverRegistry(String ownerId) {
        this.ownerId = ownerId;
        registry = new HashMap<>();
    }

    @Nullable public final Observers<E> getObservers(Key key) {
        return registry.get(key);
    }

    /**
     * Used by add; the list is stored even before anything is added to it.
     */
    @NonNull public final Observers<E> getOrCreateObservers(Key key) {
        Observers<E> observers = registry.get(key);
        if (null == observers) {
            observers = new Observers<>(ownerId, key);
            registry.put(key, observers);
        }
        return observers;
    }

    @NonNull
    public Observer<E> add(Key key, Observer<E> observer) {
        Observers<E> observers = getOrCreateObservers(key);
        observers.add(observer);
        return observer;
    }

    @NonNull
    public Observer<E> addOnce(Key key, Observer<E> observer) {
        // The wrapper is what gets stored and returned, so removing early needs that returned
        // instance, not the original observer.
        return add(key, new OnlyOnceObserver<E>(observer));
    }

    public void remove(Key key, Observer<E> observer) {
        // A null observer is ignored instead of reported.
        if (null == observer) {
            return;
        }
        Observers<E> observers = getObservers(key);
        if (null == observers) {
            // A weak or once-only observer's list may already have been purged by trigger, so a
            // missing list is tolerated only for weak and once-only observers.
            if (observer instanceof WeakObserver || observer instanceof OnlyOnceObserver) {
                return;
            }
            throw new IllegalStateException("Unbalanced remove: observer wasn't added previously");
        }
        // An observer absent from an existing list is skipped silently; only a missing list counts
        // as an unbalanced remove.
        observers.remove(observer);
        if (observers.isEmpty()) {
            // Dropping empty lists frees keys nobody observes and keeps hasObservers in step with
            // real observers.
            registry.remove(key);
        }
    }

    public boolean hasObservers(Key key) {
        Observers<E> observers = getObservers(key);
        // True whenever a list is stored for the key; remove and trigger drop emptied lists,
        // though getOrCreateObservers alone can leave an empty one.
        return null != observers;
    }

    public void trigger(E event) {
        Key key = event.getKey();
        Observers<E> observers = getObservers(key);
        if (null == observers) {
            return;
        }
        observers.trigger(event);
        // Once-only and dead weak observers are removed during the pass, so the list may be empty
        // afterwards.
        if (observers.isEmpty()) {
            registry.remove(key);
        }
    }
}
