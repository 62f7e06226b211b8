/*
 * Base for boolean properties, exposing the value boxed through get and as a primitive to
 * JavaScript, and letting callers listen for the current value after each change.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public abstract class BouleBooleanReadOnlyProperty extends BouleReadOnlyProperty<Boolean> {

    @FunctionalInterface
    @JsFunction
    public
    interface BooleanListener {
        void accept(boolean value);
    }

    public BouleBooleanReadOnlyProperty(
        @NonNull Bouleable source,
        @NonNull Key key
    ) {
        super(source, key);
    }

    @Override
    @NonNull
    public final Boolean get() {
        return getValue();
    }

    @JsProperty
    public abstract boolean getValue();

    /**
     * The listener ignores the event's values and reads getValue when notified; the returned
     * TearDownable removes the wrapping observer.
     */
    @JsMethod
    public TearDownable addBooleanListener(BooleanListener booleanListener) {
        Observer<ChangeEvent> observer = addObserver(changeEvent -> booleanListener.accept(getValue()));
        return () -> removeObserver(observer);
    }

}
