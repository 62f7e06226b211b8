package com.cylania.boule;

import java.util.Collections;
import java.util.Iterator;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

/**
 * An {@link Event} specific to {@link BouleArray} changes.
 * <br><br>
 * Note that this event does not carry old or new values. Changes in a {@link BouleArray}
 * can be numerous, so you should always inspect the {@link BouleArray} itself since
 * that data does not come along with the event.
 * <br><br>
 * It does give you access to three values: {@link #getStart()},
 * {@link #getRemoveCount()}, and {@link #getAddCount()}.
 * <ul>
 *     <li><b>start</b>: The index at which the change happens.</li>
 *     <li><b>removeCount</b>: The amount of items removed at the given {@code start}
 *     index. These items can be iterated with {@link #toRemovedIterable()}.</li>
 *     <li><b>addCount</b>: The amount of items added at the given {@code start} index.
 *     These items can be iterated with {@link #toAddedIterable()}.</li>
 * </ul>
 * @param <T> the type the array is of
 */
public class ArrayEvent<T> extends Event {
    /**
     * One shared key for every array event; array observers are registered and looked up under
     * this instance, so all ArrayEvents reach them whatever changed.
     */
    public static final Key KEY = () -> "[]";
    private static final long serialVersionUID = 2881490917655293472L;

    /**
     * An {@link Iterable} to iterate over items in a {@link BouleArray}.
     *
     * @param <T> the type the array is of
     */
    public static class ArrayIterable<T> implements Iterable<T> {
        private final BouleArray<T> source;
        private final int start;
        private final int end;

        /**
         * Covers the half-open range from start up to but not including end. It keeps no copy and
         * reads source at iteration time, so it shows the array as it is when iterated.
         */
        public ArrayIterable(BouleArray<T> source, int start, int end) {
            this.source = source;
            this.start = start;
            this.end = end;
        }

        @Override
        public Iterator<T> iterator() {
            return new Iterator<T>() {
                int counter = start;

                @Override
                public boolean hasNext() {
                    return counter < end;
                }

                @Override
                public T next() {
                    T item = source.get(counter);
                    counter++;
                    return item;
                }

                // The iterable is a read-only view over the array, so removal through it is
                // refused.
                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    private final BouleArray<T> source;
    private final int start;
    private final int removeCount;
    private final int addCount;
    private final boolean setAt;

    /**
     * Any change other than a single-index set uses this constructor, with setAt false.
     */
    public ArrayEvent(BouleArray<T> source, int start, int removeCount, int addCount) {
        this(source, start, removeCount, addCount, false);
    }

    public ArrayEvent(BouleArray<T> source, int start, int removeCount, int addCount, boolean setAt) {
        super(source, KEY);
        this.source = source;
        this.start = start;
        this.removeCount = removeCount;
        this.addCount = addCount;
        this.setAt = setAt;
    }

    /**
     * Narrows the source to the BouleArray type, so callers need no cast.
     */
    @Override
    public BouleArray<T> getSource() {
        return source;
    }

    /**
     * The position in the array where the change begins.
     * @return the array index
     */
    @JsProperty
    public int getStart() {
        return start;
    }

    /**
     * The amount of items to be removed starting from {@link #getStart}.
     * @return the count
     */
    @JsProperty
    public int getRemoveCount() {
        return removeCount;
    }

    /**
     * The amount of items to be added starting from {@link #getStart}.
     * @return the count
     */
    @JsProperty
    public int getAddCount() {
        return addCount;
    }

    /**
     * Has items been removed for this event.
     * @return {@code true} if {@link #getRemoveCount} is greater than {@code 0}
     */
    @JsProperty(name = "hasRemoved")
    public boolean hasRemoved() {
        return removeCount > 0;
    }

    /**
     * Has items been added for this event.
     * @return {@code true} if {@link #getAddCount} is greater than {@code 0}
     */
    @JsProperty(name = "hasAdded")
    public boolean hasAdded() {
        return addCount > 0;
    }

    /**
     * Is this event the result of setting an item at a single index.
     * @return is this an event for setAt
     */
    @JsProperty
    public boolean isSetAt() {
        return setAt;
    }

    /**
     * Convert this event into an {@link Iterable} over the removed items for iteration.
     * @return an iterable
     */
    @JsMethod
    public Iterable<T> toRemovedIterable() {
        // Also returns empty for a zero or negative removeCount, so iteration never builds a
        // reversed range.
        if (!hasRemoved()) {
            return Collections.emptyList();
        }

        // For example, start 2 and removeCount 3 give indices 2, 3 and 4. These still hold the
        // removed items only before the change is applied, so they should be read from a
        // before-observer.
        return new ArrayIterable<>(source, start, start + removeCount);
    }

    /**
     * Convert this event into an {@link Iterable} over the added items for iteration.
     * @return an iterable
     */
    @JsMethod
    public Iterable<T> toAddedIterable() {
        // An addCount of zero or less yields an empty list.
        if (!hasAdded()) {
            return Collections.emptyList();
        }

        // For example, start 0 and addCount 2 give indices 0 and 1. The added items are there only
        // after the change, so they should be read from an array observer.
        return new ArrayIterable<>(source, start, start + addCount);
    }
}
