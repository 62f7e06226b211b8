package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

/**
 * Base for double properties; get boxes getValue, so it always returns a non-null Double despite
 * its annotation, and listeners receive the primitive value read at notification time.
 */
public abstract class BouleDoubleReadOnlyProperty extends BouleReadOnlyProperty<Double> {

    @FunctionalInterface
    @JsFunction
    public
    interface DoubleListener {
        void accept(double value);
    }

    public BouleDoubleReadOnlyProperty(
        @NonNull Bouleable source,
        @NonNull Key key
    ) {
        super(source, key);
    }

    @Override
    @Nullable
    public final Double get() {
        return getValue();
    }

    @JsProperty
    public abstract double getValue();

    /**
     * The returned TearDownable removes the wrapping observer rather than the listener itself.
     */
    @JsMethod
    public TearDownable addDoubleListener(DoubleListener doubleListener) {
        Observer<ChangeEvent> observer = addObserver(changeEvent -> doubleListener.accept(getValue()));
        return () -> removeObserver(observer);
    }

}
