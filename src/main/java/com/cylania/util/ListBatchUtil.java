/*
 * Converts integer lists and mapped collections to int arrays, and splits lists into consecutive
 * batches of a fixed size. processInBatches hands each batch to a consumer as a subList view of
 * the input; the Collection overload first copies non-List input into an ArrayList. intoBatches
 * collects those views, and calcBatchCount gives how many batches a size yields.
 */
package com.cylania.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import tasty.common.util.CollectionUtil;

public enum ListBatchUtil
{
    $;

    public static int[] toArray(List<Integer> integers)
    {
        if (null == integers)
            return null;

        int[] result = new int[integers.size()];
        int i = 0;
        // Unboxing throws NullPointerException on a null element; a null list returns null, not an
        // empty array.
        for (int integer : integers)
        {
            result[i++] = integer;

        }
        return result;
    }

    public static <T> int[] mapToArray(Collection<T> objects, ToIntFunction<T> toInt)
    {
        if (null == objects)
            return null;

        int[] result = new int[objects.size()];
        int i = 0;
        for (T object : objects)
        {
            result[i++] = toInt.applyAsInt(object);

        }
        return result;
    }

    public static <E> void processInBatches(Collection<E> collection, int batchSize, Consumer<List<E>> consumer)
    {
        processInBatches(collection instanceof List ? (List<E>)collection : new ArrayList<>(collection), batchSize, consumer);
    }

    public static <E> void processInBatches(List<E> list, int batchSize, Consumer<List<E>> consumer)
    {
        if (!CollectionUtil.isPresent(list))
        {
            return;
        }

        int size = list.size();
        for (int startIndex = 0; startIndex < size; startIndex += batchSize)
        {
            int endIndex = Math.min(startIndex + batchSize, size);
            // For 10 items in batches of 4, startIndex runs 0, 4, 8 and the batches cover [0,4),
            // [4,8) and [8,10), the last one short.
            List<E> sublist = list.subList(startIndex, endIndex);
            consumer.accept(sublist);
        }
    }

    /**
     * The number of batches of batchSize needed for the collection: 10 items in batches of 4 give 3.
     */
    public static int calcBatchCount(Collection<?> collection, int batchSize)
    {
        // A batchSize of zero throws ArithmeticException here.
        return (collection.size() + batchSize - 1) / batchSize;
    }

    public static <E> List<List<E>> intoBatches(List<E> list, int batchSize)
    {
        int remainder = list.size() % batchSize;
        int initialCapacity = list.size() / batchSize + (remainder == 0 ? 0 : 1);
        List<List<E>> batches = new ArrayList<>(initialCapacity);
        // The stored batches are subList views backed by the input list, not copies.
        processInBatches(list, batchSize, batches::add);
        return batches;
    }
}
