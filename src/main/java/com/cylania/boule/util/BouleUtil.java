/*
 * Static helpers for wiring observers onto Bouleable properties: weak registration, registration
 * plus an immediate first run, value bindings, listener adapters that unpack a ChangeEvent's old
 * and new values, and a combined teardown. The weak helpers wrap the observer in a WeakObserver
 * for registration but return the unwrapped observer to the caller. The enum has the single
 * constant $ and no instance members.
 */
package com.cylania.boule.util;

import com.cylania.boule.BouleProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public enum BouleUtil {

    $;

    public static Observer<ChangeEvent> addWeakObserver(Bouleable source, Key property, Observer<ChangeEvent> observer) {
        source.addObserver(property, new WeakObserver<>(observer));
        return observer;
    }

    public static Observer<ChangeEvent> addWeakObserver(ReadOnlyProperty<?> property, Observer<ChangeEvent> observer) {
        property.addObserver(new WeakObserver<>(observer));
        return observer;
    }

    public static Observer<ChangeEvent> addWeakObserverAndTrigger(Bouleable source, Key property, Observer<ChangeEvent> observer) {
        addWeakObserver(source, property, observer);
        // The immediate run passes null as the event, so an observer used here must not read the
        // event; the binding lambdas below only call a getter.
        observer.observe(null);
        return observer;
    }

    public static Observer<ChangeEvent> addWeakObserverAndTrigger(ReadOnlyProperty<?> property, Observer<ChangeEvent> observer) {
        addWeakObserver(property, observer);
        observer.observe(null);
        return observer;
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> bind(S source, Key property, Function<S, V> getter, Consumer<V> setter) {
        // Ignores the event and rereads the current value, so the first run with a null event and
        // later changes take the same path.
        Observer<ChangeEvent> binding = (event) -> {
            V value = getter.apply(source);
            setter.accept(value);
        };
        return addWeakObserverAndTrigger(source, property, binding);
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> bind(ReadOnlyProperty<V> property, Consumer<V> setter) {
        Observer<ChangeEvent> binding = (event) -> {
            V value = property.get();
            setter.accept(value);
        };
        return addWeakObserverAndTrigger(property, binding);
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> bind(ReadOnlyProperty<V> source, BouleProperty<V> target) {
        // Passes target::set as the setter, so target receives the source's value now and again on
        // each later change.
        return bind(source, target::set);
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> autoBind(S source, Key property, Function<S, V> getter, Consumer<V> setter) {
        Observer<ChangeEvent> binding = (event) -> {
            V value = getter.apply(source);
            setter.accept(value);
        };
        // Unlike bind, this keeps the wrapper itself, so the teardown registered on source can
        // pass that same wrapper to removeObserver.
        WeakObserver<ChangeEvent> weakBinding = new WeakObserver<>(binding);
        source.addObserver(property, weakBinding);
        binding.observe(null);

        source.registerForTearDown(() -> {
            source.removeObserver(property, weakBinding);
        });
        
        return binding;
    }

    /**
     * The casts are unchecked, so a value of the wrong type fails only where the listener uses it.
     * These adapters read the event, so they must not be run with the null event that the trigger
     * helpers pass.
     */
    @SuppressWarnings("unchecked")
    private static <V> Observer<ChangeEvent> listenerToObserver(BiConsumer<V, V> listener) {
        return (event) -> {
            V oldValue = (V) event.getOldValue();
            V newValue = (V) event.getNewValue();
            listener.accept(oldValue, newValue);
        };
    }

    @SuppressWarnings("unchecked")
    private static <V> Observer<ChangeEvent> listenerToObserver(Consumer<V> listener) {
        return (event) -> {
            V newValue = (V) event.getNewValue();
            listener.accept(newValue);
        };
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> addListener(
        S source, Key property, Function<S, V> getter, Consumer<V> listener
    ) {
        Observer<ChangeEvent> observer = listenerToObserver(listener);
        // Registered without a WeakObserver wrapper, unlike in addWeakListener.
        source.addObserver(property, observer);
        return observer;
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> addListener(
        S source, Key property, Function<S, V> getter, BiConsumer<V, V> listener
    ) {
        Observer<ChangeEvent> observer = listenerToObserver(listener);
        source.addObserver(property, observer);
        return observer;
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> addWeakListener(
        S source, Key property, Function<S, V> getter, Consumer<V> listener
    ) {
        Observer<ChangeEvent> observer = listenerToObserver(listener);
        return addWeakObserver(source, property, observer);
    }

    public static <S extends Bouleable, V> Observer<ChangeEvent> addWeakListener(
        S source, Key property, Function<S, V> getter, BiConsumer<V, V> listener
    ) {
        Observer<ChangeEvent> observer = listenerToObserver(listener);
        return addWeakObserver(source, property, observer);
    }

    public static TearDownable multiTearDown(TearDownable... tearDownables) {
        // Tears down in argument order; if one throws, the rest are not reached.
        return () -> {
            for (TearDownable tearDownable : tearDownables) {
                tearDownable.tearDown();
            }
        };
    }

}
