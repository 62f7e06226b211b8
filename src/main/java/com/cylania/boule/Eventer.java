/*
 * Standard Eventable that keeps before-observers and after-observers in two separate
 * ObserverRegistry instances, each created lazily on the first add or remove. Firing with no
 * registry yet does nothing, so an eventer nobody observes allocates nothing beyond its owner id.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Eventer<E extends Event> implements Eventable<E> {
    /**
     * Prefix for the registries' ids; the suffixes "-before" and "-after" tell the two apart in
     * ConcurrentModificationException messages.
     */
    private final String ownerId;
    @Nullable private ObserverRegistry<E> beforeObserverRegistry;
    @Nullable private ObserverRegistry<E> observerRegistry;

    public Eventer(String ownerId) {
        this.ownerId = ownerId;
    }

    @NonNull
    private ObserverRegistry<E> getBeforeObserverRegistry() {
        if (null == beforeObserverRegistry) {
            beforeObserverRegistry = new ObserverRegistry<>(ownerId + "-before");
        }
        return beforeObserverRegistry;
    }

    @Nullable
    private ObserverRegistry<E> getObserverRegistry() {
        if (null == observerRegistry) {
            observerRegistry = new ObserverRegistry<>(ownerId + "-after");
        }
        return observerRegistry;
    }

    @NonNull
    @Override
    public Observer<E> addBeforeObserver(Key key, Observer<E> observer) {
        return getBeforeObserverRegistry().add(key, observer);
    }

    @Override
    public void removeBeforeObserver(Key key, Observer<E> observer) {
        // Removing from an unused eventer creates the registry and then throws
        // IllegalStateException, unless the observer is null, a WeakObserver or once-only.
        getBeforeObserverRegistry().remove(key, observer);
    }

    @NonNull
    @Override
    public Observer<E> addObserver(Key key, Observer<E> observer) {
        return getObserverRegistry().add(key, observer);
    }

    @Override
    public void removeObserver(Key key, Observer<E> observer) {
        getObserverRegistry().remove(key, observer);
    }

    @NonNull
    @Override
    public Observer<E> addObserverOnce(Key key, Observer<E> observer) {
        // Returns the once-only wrapper, not the argument, so a caller must keep this result to
        // remove the observer before it fires.
        return getObserverRegistry().addOnce(key, observer);
    }

    @Override
    public void willTrigger(E event) {
        // Reads the field instead of calling the lazy getter, so firing never creates a registry.
        if (null == beforeObserverRegistry) {
            return;
        }
        beforeObserverRegistry.trigger(event);
    }

    @Override
    public void trigger(E event) {
        if (null == observerRegistry) {
            return;
        }
        observerRegistry.trigger(event);
    }

    @Nullable
    @Override
    public Observers<E> getBeforeObservers(Key key) {
        // Null means either no before-registry exists yet or it holds no list for this key.
        if (null == beforeObserverRegistry) {
            return null;
        }
        return beforeObserverRegistry.getObservers(key);
    }

    @Nullable
    @Override
    public Observers<E> getObservers(Key key) {
        // Null means either no after-registry exists yet or it holds no list for this key.
        if (null == observerRegistry) {
            return null;
        }
        return observerRegistry.getObservers(key);
    }
}
