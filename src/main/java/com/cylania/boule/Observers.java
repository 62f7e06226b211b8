/*
 * Ordered list of observers for one key, called in insertion order by trigger. While the outermost
 * trigger runs, the list is locked: add throws ConcurrentModificationException, and remove is
 * allowed only for the observer being called at that moment, which is taken out through the live
 * iterator. Once-only observers are dropped before they run, and weak observers whose target is
 * gone are dropped without being called.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class Observers<E extends Event> implements Iterable<Observer<E>> {
    public static final Key NO_KEY = () -> "noKey";
    private final String ownerId;
    private final Key key;
    private final Collection<Observer<E>> observers;
    /**
     * Set only by the outermost trigger; non-null means a notification pass is running.
     */
    private Iterator<Observer<E>> activeIterator;
    /**
     * The observer the outermost pass is calling now, the only one remove may take out mid-pass.
     */
    private Observer<E> activeObserver;

    public Observers(@NonNull String ownerId, @NonNull Key key) {
        this.ownerId = ownerId;
        this.key = key;
        // ArrayDeque keeps insertion order and rejects null elements, so adding null throws
        // NullPointerException.
        observers = new ArrayDeque<>(0);
    }

    /**
     * Declared to return Observer only so add can write return on it; it always throws, and clears
     * the active iterator first so the list accepts changes again after the exception.
     */
    private Observer<E> throwActiveIteratorException() {
        try {
            throw new ConcurrentModificationException(
                    "Active iterator (" + ownerId + ", " + key + ")");
        } finally {
            activeIterator = null;
        }
    }

    public int size() {
        return observers.size();
    }

    public boolean isEmpty() {
        return observers.isEmpty();
    }

    public boolean contains(Observer<E> observer) {
        return observers.contains(observer);
    }

    @NonNull
    @Override
    public Iterator<Observer<E>> iterator() {
        return observers.iterator();
    }

    @NonNull
    public Observer<E> add(Observer<E> observer) {
        if (null != activeIterator) {
            return throwActiveIteratorException();
        }
        observers.add(observer);
        return observer;
    }

    @NonNull
    public Observer<E> addOnce(Observer<E> observer) {
        return add(new OnlyOnceObserver<E>(observer));
    }

    public boolean remove(Observer<E> observer) {
        if (null != activeIterator) {
            if (activeObserver == observer) {
                // Removing through the running iterator keeps the loop in trigger valid.
                activeIterator.remove();
                return true;
            }
            // Removing any other observer mid-pass throws here, so the collection remove below is
            // never reached.
            throwActiveIteratorException();
        }
        return observers.remove(observer);
    }

    public void clear() {
        observers.clear();
    }

    public void trigger(E event) {
        Iterator<Observer<E>> currentIterator = iterator();
        // Only the outermost trigger call owns the active iterator
        if (null == activeIterator) {
            activeIterator = currentIterator;
        }
        // A nested trigger started from inside an observer walks its own iterator but neither
        // records nor clears the active observer.
        boolean isFirstActive = activeIterator == currentIterator;
        try {
            while (currentIterator.hasNext()) {
                Observer<E> observer = currentIterator.next();
                if (isFirstActive) {
                    activeObserver = observer;
                }
                if (observer instanceof OnlyOnceObserver) {
                    // Removed before it runs, so a nested trigger from inside its observe call
                    // cannot reach it again.
                    currentIterator.remove();
                    observer.observe(event);
                } else if (observer instanceof WeakObserver &&
                        !((WeakObserver<E>)observer).isReferenceValid()) {
                    currentIterator.remove();
                } else {
                    observer.observe(event);
                }
            }
        } finally {
            // Only the owning pass clears the state, and it does so even if an observer threw, so
            // the list unlocks when the outermost pass ends.
            if (isFirstActive) {
                activeIterator = null;
                activeObserver = null;
            }
        }
    }

    public Object getOwnerId() {
        return ownerId;
    }

    public Key getKey() {
        return key;
    }
}
