/*
 * Read access to one keyed value of a Bouleable, with default methods that add and remove change
 * observers on the source under this property's key.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jsinterop.annotations.JsMethod;

public interface ReadOnlyProperty<T> {
    @NonNull Bouleable getSource();

    @NonNull Key getKey();

    @JsMethod @Nullable T get();

    @JsMethod
    default Observer<ChangeEvent> addObserver(Observer<ChangeEvent> observer) {
        return getSource().addObserver(getKey(), observer);
    }

    @JsMethod
    default void removeObserver(Observer<ChangeEvent> observer) {
        getSource().removeObserver(getKey(), observer);
    }

    @JsMethod
    default Observer<ChangeEvent> addBeforeObserver(Observer<ChangeEvent> observer) {
        return getSource().addBeforeObserver(getKey(), observer);
    }

    @JsMethod
    default void removeBeforeObserver(Observer<ChangeEvent> observer) {
        getSource().removeBeforeObserver(getKey(), observer);
    }

    /**
     * Registers a WeakObserver wrapper, then calls the observer once with a null event so it can
     * load the current value. The source holds the observer only weakly, so the caller must keep
     * the original reachable, and must pass the returned wrapper to removeObserver.
     */
    default WeakObserver<ChangeEvent> addWeakObserverAndTrigger(Observer<ChangeEvent> observer) {
        WeakObserver<ChangeEvent> weakObserver = new WeakObserver<>(observer);
        addObserver(weakObserver);
        observer.observe(null);
        return weakObserver;
    }
}
