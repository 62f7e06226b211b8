/*
 * Observer wrapper that holds its target only weakly, forwarding events while the target is
 * reachable and doing nothing once it has been collected or cleared.
 */
package com.cylania.boule;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class WeakObserver<T extends Event> implements Observer<T> {
    private final WeakReference<Observer<T>> weakReference;

    /**
     * Equality is identity, so removal must pass this wrapper, not the wrapped observer; a null
     * observer fails here with NullPointerException.
     */
    public WeakObserver(Observer<T> observer) {
        weakReference = new WeakReference<>(Objects.requireNonNull(observer));
    }

    public boolean isReferenceValid() {
        return null != getReference();
    }

    public Observer<T> getReference() {
        return weakReference.get();
    }

    @Override
    public void observe(T event) {
        Observer<T> observer = getReference();
        if (null != observer) {
            observer.observe(event);
        }
    }

    public void tearDown() {
        // After this, observe does nothing and Observers.trigger purges the wrapper as invalid.
        weakReference.clear();
    }
}
