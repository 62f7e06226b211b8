/*
 * Presents a list back to front without copying it, mapping each reversed index i to source index
 * size - i - 1. Index lookups, get and subList translate positions through invertIndex. Iteration
 * wraps a source ListIterator started at the chosen end and swaps its forward and backward moves.
 * Mutating methods on the list and on its iterators throw UnsupportedOperationException.
 */
package com.cylania.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.UnaryOperator;

/**
 *  A {@link List} that returns items in the reverse order as the original list.
 *  Calling methods associated with index returns index based on the reverse ordering;
 *  calling methods associated with adding / removing / setting elements throws {@link UnsupportedOperationException}
 *
 */
public final class ReadOnlyReverseList<T> implements List<T>
{
    /**
     * Returns null for a null source instead of throwing, so callers must null-check the result.
     */
    public static <T> ReadOnlyReverseList<T> readOnlyReverseList(List<T> source)
    {
        if(null == source)
        {
            return null;
        }

        return new ReadOnlyReverseList<>(source);
    }

    private final List<T> source;

    /**
     * Wrapped in an unmodifiable view, not copied, so later changes to the given list show through
     * here in reverse order.
     */
    private ReadOnlyReverseList(List<T> source)
    {
        this.source = Collections.unmodifiableList(source);
    }

    /**
     * The mapping is its own inverse: with size 5, index 0 maps to 4 and 4 maps to 0. Out-of-range
     * input is not checked here; index 5 maps to -1, which subList and listIterator offset by one.
     */
    public int invertIndex(int index)
    {
        return source.size() - index - 1;
    }

    /**
     * Simple reverse sequence <code>ListIterator</code>.
     *
     */
    private static class ReverseListIterator<T> implements ListIterator<T>
    {
        /**
         * Every move is delegated to the opposite move on the source iterator, so the source
         * cursor walks from high to low indexes.
         */
        private final ListIterator<T> sourceIter;

        private ReverseListIterator(ListIterator<T> sourceIter)
        {
            this.sourceIter = sourceIter;
        }

        @Override
        public boolean hasNext()
        {
            return sourceIter.hasPrevious();
        }

        @Override
        public T next()
        {
            return sourceIter.previous();
        }

        @Override
        public boolean hasPrevious()
        {
            return sourceIter.hasNext();
        }

        @Override
        public T previous()
        {
            return sourceIter.next();
        }

        @Override
        public int nextIndex()
        {
            return sourceIter.previousIndex();
        }

        @Override
        public int previousIndex()
        {
            return sourceIter.nextIndex();
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("ReadOnly");
        }

        @Override
        public void set(T t)
        {
            throw new UnsupportedOperationException("ReadOnly");
        }

        @Override
        public void add(T t)
        {
            throw new UnsupportedOperationException("ReadOnly");
        }
    }

    // List methods
    @Override
    public int indexOf(Object o)
    {
        // The first match in reversed order is the last match in the source. For source [a, b, a],
        // lastIndexOf(a) is 2, which maps to reversed index 0.
        int index = source.lastIndexOf(o);
        return index < 0 ? -1 : invertIndex(index);
    }

    @Override
    public int lastIndexOf(Object o)
    {
        // Mirror of indexOf: the source's first match is the reversed list's last.
        int index = source.indexOf(o);
        return index < 0 ? -1 : invertIndex(index);
    }

    @NonNull
    @Override
    public Iterator<T> iterator()
    {
        return listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator()
    {
        // Start at the end of the source so the reverse iteration covers every element
        return new ReverseListIterator<>(source.listIterator(source.size()));
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int index)
    {
        // The source cursor sits just after the source element for the given reversed index, so
        // the first next() returns that element. With size 5 and index 0, the cursor starts at 5
        // and yields source element 4.
        return new ReverseListIterator<>(source.listIterator(invertIndex(index) + 1));
    }

    @NonNull
    @Override
    public List<T> subList(int fromIndex, int toIndex)
    {
        // Takes the matching source slice, copies it and reverses the copy, so the result is a
        // detached snapshot rather than a view. With size 5, from 1 and to 3, the slice is source
        // 2..3, reversed to source 3, 2.
        List<T> sublist = new ArrayList<>(source.subList(invertIndex(toIndex) + 1, invertIndex(fromIndex) + 1));
        Collections.reverse(sublist);
        return Collections.unmodifiableList(sublist);
    }

    // Collection methods
    @Override
    public int size()
    {
        return source.size();
    }

    @Override
    public boolean isEmpty()
    {
        return source.isEmpty();
    }

    @Override
    public boolean contains(Object o)
    {
        // Membership ignores order, so this goes straight to the source.
        return source.contains(o);
    }


    // Object methods
    @Override
    public boolean equals(Object o)
    {
        // Two reverse lists compare by their sources; any other object is compared against the
        // source in its original order.
        if(o instanceof ReadOnlyReverseList)
        {
            return source.equals(((ReadOnlyReverseList<?>) o).source);
        }
        return source.equals(o);
    }

    @Override
    public int hashCode()
    {
        // Hashes the source in its original order, matching equals above.
        return source.hashCode();
    }



    // RO List methods
    @Override
    public T get(int index)
    {
        // An out-of-range index reaches the source after inversion, so the source's bounds error
        // reports the inverted index.
        return source.get(invertIndex(index));
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c)
    {
        return source.containsAll(c);
    }

    @NonNull
    @Override
    public Object[] toArray()
    {
        throw new UnsupportedOperationException("TODO");
    }

    // Array methods
    @NonNull
    @Override
    public <A> A[] toArray(@NonNull A[] a)
    {
        throw new UnsupportedOperationException("TODO");
    }

    // Write methods (UnsupportedOperationException)

    @Override
    public boolean add(T t)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public void add(int index, T element)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public boolean remove(Object o)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public T remove(int index)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> c)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> c)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public void sort(Comparator<? super T> c)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("ReadOnly");
    }

    @Override
    public T set(int index, T element)
    {
        throw new UnsupportedOperationException("ReadOnly");
    }
}
