/*
 * Base for properties bound to a Bouleable source and a Key; the constructor rejects a null for
 * either with NullPointerException, so subclasses use them without checks. Subclasses supply get,
 * and both listener adapters wrap a listener in a ChangeEvent observer and return a TearDownable
 * that removes that observer.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import java.util.Objects;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;

/**
 * A read-only property extension contract.
 *
 * @param <T> the value type bundled with the property
 */
public abstract class BouleReadOnlyProperty<T> implements ReadOnlyProperty<T> {
    @NonNull
    protected final Bouleable source;
    @NonNull
    protected final Key key;

    public BouleReadOnlyProperty(
        @NonNull Bouleable source,
        @NonNull Key key
    ) {
        this.source = Objects.requireNonNull(source);
        this.key = Objects.requireNonNull(key);
    }

    @Override
    @NonNull
    public Bouleable getSource() {
        return source;
    }

    @Override
    @NonNull
    public final Key getKey() {
        return key;
    }

    @JsMethod
    public TearDownable addListener(BiListener<T> biListener) {
        // Old and new values are taken from the event and cast unchecked to T; primitive
        // subclasses pass their values boxed, such as an int becoming an Integer.
        Observer<ChangeEvent> observer = addObserver(changeEvent -> biListener.accept((T) changeEvent.getOldValue(), (T) changeEvent.getNewValue()));
        return () -> removeObserver(observer);
    }

    @JsMethod
    public TearDownable addSimpleListener(Listener<T> listener) {
        // Reads get when notified rather than the event's new value.
        Observer<ChangeEvent> observer = addObserver(changeEvent -> listener.accept(get()));
        return () -> removeObserver(observer);
    }

    @FunctionalInterface
    @JsFunction
    public
    interface Listener<T> {
        void accept(T value);
    }

    @FunctionalInterface
    @JsFunction
    public
    interface BiListener<T> {
        void accept(T oldValue, T newValue);
    }
}
