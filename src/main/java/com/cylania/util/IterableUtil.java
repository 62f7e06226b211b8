/*
 * Pairs two iterables element by element: zip wraps them in a Zip, and ZipIterator yields a Tuple
 * of the next element from each source. Iteration ends when either source runs out, so the result
 * is as long as the shorter input and the longer one's extra elements are never taken.
 */
package com.cylania.util;

import java.util.Iterator;

import tasty.common.util.Tuple;

public enum IterableUtil
{
    $;

    public static <T1, T2> Iterable<Tuple<T1, T2>> zip(Iterable<T1> iterable1, Iterable<T2> iterable2)
    {
        return new Zip<>(iterable1, iterable2);
    }

    private static class Zip<T1, T2> implements Iterable<Tuple<T1, T2>>
    {
        private final Iterable<T1> iterable1;
        private final Iterable<T2> iterable2;

        public Zip(Iterable<T1> iterable1, Iterable<T2> iterable2)
        {
            this.iterable1 = iterable1;
            this.iterable2 = iterable2;
        }

        @Override
        public Iterator<Tuple<T1, T2>> iterator()
        {
            // Each call opens fresh iterators on both sources, so the zipped view can be walked
            // again if the sources allow it.
            return new ZipIterator<>(iterable1.iterator(), iterable2.iterator());
        }
    }

    private static class ZipIterator<T1, T2> implements Iterator<Tuple<T1, T2>>
    {
        private final Iterator<T1> iterator1;
        private final Iterator<T2> iterator2;

        public ZipIterator(Iterator<T1> iterator1, Iterator<T2> iterator2)
        {
            this.iterator1 = iterator1;
            this.iterator2 = iterator2;
        }

        @Override
        public boolean hasNext()
        {
            // Both sources are asked before the answers are combined, so the second is queried
            // even when the first is exhausted.
            boolean hasNext1 = iterator1.hasNext();
            boolean hasNext2 = iterator2.hasNext();
            return hasNext1 && hasNext2;
        }

        @Override
        public Tuple<T1, T2> next()
        {
            // There is no check of its own: once a source is exhausted, that source's next throws.
            T1 t1 = iterator1.next();
            T2 t2 = iterator2.next();
            return new Tuple<>(t1, t2);
        }

        @Override
        public void remove()
        {
            // Zipped pairs cannot be removed; this always throws.
            throw new UnsupportedOperationException();
        }
    }
}
