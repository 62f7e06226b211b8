package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

/**
 * Base for int properties, the type BouleArray exposes for its size. get boxes getValue, so it
 * never returns null, and listeners get the primitive value.
 */
public abstract class BouleIntegerReadOnlyProperty extends BouleReadOnlyProperty<Integer> {

    @FunctionalInterface
    @JsFunction
    public
    interface IntegerListener {
        void accept(int value);
    }

    public BouleIntegerReadOnlyProperty(
        @NonNull Bouleable source,
        @NonNull Key key
    ) {
        super(source, key);
    }

    @Override
    @Nullable
    public final Integer get() {
        return getValue();
    }

    @JsProperty
    public abstract int getValue();

    @JsMethod
    public TearDownable addIntegerListener(IntegerListener integerListener) {
        // The listener reads getValue when called, not the event's new value; tear down with the
        // returned TearDownable.
        Observer<ChangeEvent> observer = addObserver(changeEvent -> integerListener.accept(getValue()));
        return () -> removeObserver(observer);
    }

}
