/*
 * Base class for long-valued properties: the value is read as a primitive through getValue, the
 * boxed get only forwards to it, and listeners receive plain longs.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public abstract class BouleLongReadonlyProperty extends BaseReadOnlyProperty<Long> {

    public BouleLongReadonlyProperty(@NonNull Bouleable source, @NonNull Key key) {
        super(source, key);
    }

    @Deprecated
    @Nullable
    @Override
    public final Long get() {
        return getValue();
    }

    @JsProperty
    public abstract long getValue();

    @JsMethod
    public TearDownable addLongListener(LongListener callback) {
        // The callback gets a fresh getValue read rather than data from the event; the returned
        // teardown removes just this one observer.
        final Observer<ChangeEvent> observer = addObserver((changeEvent -> {
            callback.accept(getValue());
        }));
        return () -> {
            removeObserver(observer);
        };
    }

    @FunctionalInterface
    @JsFunction
    public interface LongListener {

        void accept(long value);

    }

}
