package com.cylania.boule;

import com.cylania.util.CollectionProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;

/**
 * An observable {@link List} that fires {@link ArrayEvent}s when its contents change.
 * <br><br>
 * Observing changes to the contents is separate from observing {@link #sizeProperty()},
 * which only reflects the size of the array. Array events carry additional information
 * about which part of the array is changing.
 * <br><br>
 * Where only the array itself is of interest, register a {@link SimpleArrayListener}
 * with {@link #addSimpleArrayListener(SimpleArrayListener)}. It is always called through
 * {@link #addArrayObserver(Observer)} and never {@link #addArrayBeforeObserver}.
 * <br><br>
 * To listen specifically to the size being changed, observe {@link #sizeProperty()}.
 *
 * @param <T> the type that the array contains
 */
public interface BouleArray<T> extends CollectionProxy<T>, List<T>, Bouleable {
    /**
     * The key carried by change events of the size property.
     */
    enum Property implements Key {
        size
    }

    /**
     * A listener that is simply called back with the current {@link BouleArray} instance
     * whenever a change is made, without any further information about the change.
     * <br><br>
     * Register instances with {@link BouleArray#addSimpleArrayListener(SimpleArrayListener)}.
     *
     * @param <T> the type the array is of
     */
    @FunctionalInterface
    @JsFunction
    interface SimpleArrayListener<T> {
        void accept(BouleArray<T> array);
    }

    /**
     * Add an {@link Observer} to be notified immediately before a change is triggered.
     *
     * @param arrayBeforeObserver the {@link Observer} to add
     * @return the added observer
     */
    @JsMethod
    Observer<ArrayEvent<T>> addArrayBeforeObserver(Observer<ArrayEvent<T>> arrayBeforeObserver);

    /**
     * Remove an {@link Observer} for {@link ArrayEvent#KEY} that was added through
     * {@link #addArrayBeforeObserver(Observer)}.
     *
     * @param arrayBeforeObserver the {@link Observer} to remove
     */
    @JsMethod
    void removeArrayBeforeObserver(Observer<ArrayEvent<T>> arrayBeforeObserver);

    /**
     * Add an {@link Observer} to be notified immediately after a change is triggered.
     *
     * @param arrayObserver the {@link Observer} to add
     * @return the added observer
     */
    @JsMethod
    Observer<ArrayEvent<T>> addArrayObserver(Observer<ArrayEvent<T>> arrayObserver);

    /**
     * Remove an {@link Observer} for {@link ArrayEvent#KEY} that was added through
     * {@link #addArrayObserver(Observer)}.
     *
     * @param arrayObserver the {@link Observer} to remove
     */
    @JsMethod
    void removeArrayObserver(Observer<ArrayEvent<T>> arrayObserver);

    /**
     * Get an {@link ArrayEvent} instance for this {@link BouleArray} before you
     * change the contents. Then make your change and pass the event to
     * {@link #trigger(ArrayEvent)}.
     *
     * @param start the index where the change begins
     * @param removeCount the number of items being removed
     * @param addCount the number of items being added
     * @return a new {@link ArrayEvent} with the given values
     */
    ArrayEvent<T> willTriggerArrayEvent(int start, int removeCount, int addCount);

    /**
     * Trigger the passed {@link ArrayEvent} for the array observers. Pass in an
     * instance that was created with {@link #willTriggerArrayEvent(int, int, int)}.
     *
     * @param event the event to trigger
     */
    void trigger(ArrayEvent<T> event);

    /**
     * Remove a range of elements from the array.
     * <br>
     * Exposed to JavaScript as {@code removeRange} so it does not collide with
     * {@code remove(int)}.
     *
     * @param start the starting index to remove from
     * @param end the end index to remove to
     */
    @JsMethod(name = "removeRange")
    void remove(int start, int end);

    /**
     * Replace the contents of the array with the passed collection.
     *
     * @param all the new contents
     */
    @JsMethod
    void setAll(Collection<? extends T> all);

    /**
     * Adds a listener that is called with this array after each change,
     * ignoring all other information pertaining to an {@link ArrayEvent}.
     *
     * @param simpleBoulableArrayListener the implementation to add
     * @return a {@link TearDownable} for removing the observer
     */
    @JsMethod
    default TearDownable addSimpleArrayListener(SimpleArrayListener<T> simpleBoulableArrayListener) {
        // The wrapper lambda is what gets registered. The returned TearDownable removes that same
        // wrapper, because the listener itself is never registered.
        Observer<ArrayEvent<T>> observer = addArrayObserver(event -> simpleBoulableArrayListener.accept(event.getSource()));
        return () -> removeArrayObserver(observer);
    }

    /**
     * Removes every item matching the filter, one at a time through {@link #remove(Object)}.
     */
    @Override
    @JsMethod
    default boolean removeIf(Predicate<? super T> filter) {
        // A null filter fails before any item is read.
        Objects.requireNonNull(filter);
        // Matches are collected first because removing while iterating this list would change it
        // under its own iterator. Each remove(t) removes one equal item and fires its own events.
        // Two equal matches are collected twice, so both are removed. Returns true when anything
        // matched.
        List<T> remove = new ArrayList<>();
        for (T t : this) {
            if (filter.test(t)) {
                remove.add(t);
            }
        }
        for (T t : remove) {
            remove(t);
        }
        return !remove.isEmpty();
    }

    /**
     * Sorts a copy of the contents and then sets each index in turn.
     *
     * @param comparator the list comparison logic
     */
    @Override
    @JsMethod
    default void sort(Comparator<? super T> comparator) {
        // Sorts a copy from toArray and leaves the list alone until the sort is done. A null
        // comparator means natural ordering in Arrays.sort.
        Object[] a = this.toArray();
        // sort a copy, then write the results back through set()
        Arrays.sort(a, (Comparator) comparator);
        // set() is called for every index, including indices whose item did not move, so observers
        // see one change per index.
        for (int i = 0; i < a.length; i++) {
            set(i, (T) a[i]);
        }
    }

    /**
     * @return the observable size property of this {@link BouleArray}
     */
    @JsMethod
    BouleIntegerReadOnlyProperty sizeProperty();
}
