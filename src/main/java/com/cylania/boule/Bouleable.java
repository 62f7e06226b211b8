package com.cylania.boule;

import jsinterop.annotations.JsMethod;

/**
 * A contract for bouleable objects -- meaning objects that fire {@link ChangeEvent}.
 * <br><br>
 * This extends {@link Eventable} with only {@link ChangeEvent} observers.
 * <br><br>
 * Call either {@link #willTrigger(ChangeEvent)} or {@link #willTrigger(Key, Object, Object)}
 * immediately before a change is applied to the underlying value, and either
 * {@link #trigger(ChangeEvent)} or {@link #trigger(Key, Object, Object)} immediately after
 * the change is applied.
 * <br><br>
 * To group changes together so that observers are triggered at the end, use
 * {@link #beginPropertyChanges()} and {@link #endPropertyChanges()}.
 *
 * @see BouleProperty
 * @see BouleReadOnlyProperty
 */
public interface Bouleable extends Eventable<ChangeEvent>, TearDownable {
    /**
     * Initiate a change to one of the object properties.
     * This creates and returns a {@link ChangeEvent} for the change.
     * It does <b>not</b> set the value or fire the change; pass the returned
     * instance to {@link #trigger(ChangeEvent)} after setting the value.
     *
     * @param key the identifier to filter on
     * @param oldValue the current value
     * @param newValue the value about to be set
     * @return a new change event instance
     */
    ChangeEvent willTrigger(Key key, Object oldValue, Object newValue);

    /**
     * Trigger a {@link ChangeEvent} built from the passed values.
     *
     * @param key the identifier to filter on
     * @param oldValue the previous value
     * @param newValue the new value
     */
    void trigger(Key key, Object oldValue, Object newValue);

    /**
     * Add the passed {@link TearDownable} to the collection held by this
     * instance. When {@link #tearDown()} is called, all of them are torn down.
     *
     * @param tearDownable the {@link TearDownable} to hold
     */
    @JsMethod
    void registerForTearDown(TearDownable tearDownable);

    /**
     * Add each of the passed {@link TearDownable}s, in order, as {@link #registerForTearDown(TearDownable)} does.
     */
    default void registerForTearDown(TearDownable first, TearDownable... more) {
        registerForTearDown(first);
        for (TearDownable tearDownable : more) {
            registerForTearDown(tearDownable);
        }
    }

    /**
     * Start grouping property changes together so that observers are
     * only triggered when calling {@link #endPropertyChanges}. This is useful when
     * updating a single object over multiple properties.
     * @return a {@link DeferredBlock} representing the chain of updates
     */
    DeferredBlock beginPropertyChanges();

    /**
     * After {@link #beginPropertyChanges} is called, this releases the deferred
     * events to the property observers.
     */
    void endPropertyChanges();
}
