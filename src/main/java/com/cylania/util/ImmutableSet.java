package com.cylania.util;

import androidx.annotation.NonNull;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Represents a set of immutable values.  This is a write once, read many data structure.  Values are kept in an
 * open addressing hash array; removal operations throw {@link UnsupportedOperationException}.
 * <br><br>
 *
 * @param <E> type to save in the Set
 * @category Collection
 * @see EnumSetUtil#allOf(Enum[])
 * @see java.util.Set#of(Object[])
 * @see org.apache.commons.collections4.SetUtils#unmodifiableSet(Object...)
 */
public final class ImmutableSet<E> extends AbstractSet<E> {

    /**
     * Creates an immutable set.  This will use specialized sets for Enums and empty or single element sets, and
     * uses a specialized Set implementation for the rest.
     * <br><br>
     * @param values values to add as immutable set
     * @param <E> type of values in the Set
     * @return immutable set
     * @throws IllegalArgumentException if <b>any</b> of the <b>values</b> are null OR <b>values</b> itself is null (not a Set but rather the varargs)
     */
    public static <E> Set<E> of(E ... values) {
        if (null == values) {
            throw new IllegalArgumentException("Values must not be null");
        } else if (values.length == 0) {
            return Collections.emptySet();
        } else if (values.length == 1) {
            E value = values[0];
            if (null == value) {
                throw new IllegalArgumentException("Null values are not allowed");
            }
            return Collections.singleton(value);
        } else if (values[0] instanceof Enum) {
            return Collections.unmodifiableSet(EnumSetUtil.allOf((Enum[])values));
        }

        return new ImmutableSet<>(values);
    }

    private final E[] entries;
    private final int size;

    private ImmutableSet(E ... values) {
        // Twice as many slots as values keeps the table at most half full, so every probe chain
        // ends at an empty slot. The lookup loop in contains relies on that to stop. The Object
        // array is cast because a generic array cannot be created directly.
        this.entries = (E[])new Object[values.length * 2];
        int size = 0;
        for (E value : values) {
            if (null == value) {
                throw new IllegalArgumentException("Null values are not allowed");
            }
            int index = calcInitialIndex(value);
            for (;;) {
                E current = entries[index];
                if (null == current) {
                    entries[index] = value;
                    size++;
                    break;
                } else if (!current.equals(value)) {
                    // Linear probing: on a collision try the next slot, wrapping to 0 after the
                    // last one.
                    index++;
                    if (index == entries.length) {
                        index = 0;
                    }
                } else {
                    // A value equal to one already stored is dropped, so size can be below
                    // values.length; of(a, b, a) gives size 2.
                    break;
                }
            }
        }
        this.size = size;
    }

    private int calcInitialIndex(Object value) {
        // floorMod keeps the slot non-negative for negative hash codes; hashCode -3 with 8 slots
        // gives 5.
        return Math.floorMod(value.hashCode(), entries.length);
    }

    @Override
    public boolean contains(Object value) {
        if (null == value) {
            return false;
        }
        int index = calcInitialIndex(value);
        for (;;) {
            E current = entries[index];
            // An empty slot ends the probe chain. Nothing is ever removed, so no chain has a gap
            // before its last entry.
            if (null == current) {
                return false;
            } else if (current.equals(value)) {
                return true;
            }
            index++;
            if (index == entries.length) {
                index = 0;
            }
        }
    }

    @Override
    public int size() {
        return size;
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // Entries come out in slot order, which depends on hash codes and not on the order passed
        // to of.
        return new Iterator<E>() {

            private int index = 0;

            @Override
            public boolean hasNext() {
                int tempIndex;
                // Scans ahead without moving index, so calling hasNext repeatedly never skips an
                // entry.
                for (tempIndex = index; tempIndex < entries.length && entries[tempIndex] == null; ++tempIndex) {
                }
                return tempIndex < entries.length;
            }

            @Override
            public E next() {
                for (; index < entries.length && entries[index] == null; ++index) {
                }
                if (index >= entries.length) {
                    throw new NoSuchElementException();
                }
                E value = entries[index];
                if (null == value) {
                    throw new NoSuchElementException();
                }
                ++index;
                return value;
            }
        };
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }
}
