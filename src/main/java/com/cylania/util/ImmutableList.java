/*
 * Builds read-only lists from a collection or from varargs by copying the elements into a private
 * Object array. Only get and size are overridden, so AbstractList supplies iteration, while its
 * add, set and remove throw UnsupportedOperationException. The factories hand back Collections'
 * shared empty or singleton lists for zero or one element and build an instance only for two or
 * more.
 */
package com.cylania.util;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import tasty.common.util.CollectionUtil;

public final class ImmutableList<E> extends AbstractList<E> {

    /**
     * A null collection throws. An empty one yields Collections.emptyList, and a one-element one
     * yields a singleton holding its first element.
     */
    public static <E> List<E> of(Collection<E> list) {
        if (null == list) {
            throw new IllegalArgumentException("List must not be null");
        } else if (list.isEmpty()) {
            return Collections.emptyList();
        } else if (list.size() == 1) {
            return Collections.singletonList(CollectionUtil.getFirst(list));
        } else {
            return new ImmutableList<>(list);
        }

    }

    @SafeVarargs
    public static <E> List<E> of(E... values) {
        // Unlike the collection factory, zero values throws rather than returning an empty list.
        if (null == values || values.length == 0) {
            throw new IllegalArgumentException("Values must not be null or empty");
        } else if (values.length == 1) {
            E value = values[0];
            return Collections.singletonList(value);
        } else {
            return new ImmutableList<>(values);
        }
    }

    private final Object[] values;

    private ImmutableList(Collection<E> list) {
        // The array is sized to match the collection, so toArray fills this array in place rather
        // than allocating another.
        values = new Object[list.size()];
        list.toArray(values);
    }

    @SafeVarargs
    private ImmutableList(E... value) {
        values = new Object[value.length];
        // The copy detaches the list from the caller's array, so later writes to that array don't
        // show through.
        System.arraycopy(value, 0, values, 0, value.length);
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        // For example, index 3 on a three-element list fails here with "Index: 3, Size: 3".
        if (index < 0 || index >= values.length) {
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+values.length);
        } else {
            return (E) values[index];
        }
    }

    @Override
    public int size() {
        return values.length;
    }
}
