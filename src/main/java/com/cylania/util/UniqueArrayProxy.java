/*
 * A list that rejects duplicates by keeping a HashSet mirror, uniqueCheck, next to the elements
 * held by ArrayProxy. Add paths check the set before delegating, and removal paths update it.
 * Membership queries are therefore answered by the set alone, which means the set and the list
 * must stay in step for any new mutator. Duplicates are judged by equals and hashCode as HashSet
 * uses them.
 */
package com.cylania.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UniqueArrayProxy<T> extends ArrayProxy<T> {
    private final Set<T> uniqueCheck;

    public UniqueArrayProxy() {
        super();
        uniqueCheck = new HashSet<>();
    }

    public UniqueArrayProxy(int size) {
        super(size);
        uniqueCheck = new HashSet<>();
    }

    public UniqueArrayProxy(Collection<T> content) {
        // The LinkedHashSet drops repeats from the input while keeping first-seen order, so [a, b,
        // a] becomes [a, b].
        super(new LinkedHashSet(content));
        uniqueCheck = new HashSet<>(content);
    }

    @Override
    public boolean contains(Object o) {
        return uniqueCheck.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return uniqueCheck.containsAll(c);
    }

    @Override
    public boolean add(T item) {
        if (!contains(item)) {
            this.uniqueCheck.add(item);
            return super.add(item);
        }
        return false;
    }

    /**
     * An item already present is ignored and the list is left unchanged.
     */
    @Override
    public void add(int location, T item) {
        if (!contains(item)) {
            this.uniqueCheck.add(item);
            super.add(location, item);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        Set<T> toAdd = itemsToAdd(c);
        this.uniqueCheck.addAll(toAdd);
        return super.addAll(toAdd);
    }

    @Override
    public boolean addAll(int start, Collection<? extends T> c) {
        Set<T> toAdd = itemsToAdd(c);
        this.uniqueCheck.addAll(toAdd);
        return super.addAll(start, toAdd);
    }

    /**
     * Filters out items already present and, via the LinkedHashSet, repeats within c itself,
     * keeping c's order. For example, list [a] plus [b, a, b] adds only [b].
     */
    private Set<T> itemsToAdd(Collection<? extends T> c) {
        Set<T> toAdd = new LinkedHashSet<>();
        for (T item : c) {
            if (!contains(item)) {
                toAdd.add(item);
            }
        }
        return toAdd;
    }

    @Override
    public boolean remove(Object o) {
        if (contains(o)) {
            this.uniqueCheck.remove(o);
            return super.remove(o);
        }
        return false;
    }

    @Override
    public T remove(int location) {
        // Removes by position, then drops the returned element from the set.
        T item = super.remove(location);
        if (null != item) {
            this.uniqueCheck.remove(item);
        }
        return item;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = super.removeAll(c);
        // The set is updated only if the list actually changed.
        if (result)  {
            this.uniqueCheck.removeAll(c);
        }
        return result;
    }

    @Override
    public void clear() {
        super.clear();
        this.uniqueCheck.clear();
    }

    /**
     * If object is already in the list, it swaps places with the element at location instead of
     * being duplicated, and object itself is returned. For example, [a, b, c].set(0, c) gives [c,
     * b, a]. Otherwise the old element at location leaves the set and the new one enters it.
     */
    @Override
    public T set(int location, T object) {
        if (contains(object)) {
            // move it
            T previous = get(location);
            if (previous != object) {
                // swap these
                int prevLocation = indexOf(object);
                super.set(location, object);
                super.set(prevLocation, previous);
            }
            return object;
        } else {
            this.uniqueCheck.add(object);
            this.uniqueCheck.remove(get(location));
            return super.set(location, object);
        }
    }
}
