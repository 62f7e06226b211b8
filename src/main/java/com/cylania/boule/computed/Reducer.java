/*
 * Each call gets the running accumulator with the item, its index and the whole array, and returns
 * the next accumulator.
 */
package com.cylania.boule.computed;

import com.cylania.boule.BouleArray;

/**
 * Folds one array item into the accumulated value, as used by {@link LazyArrayComputedProperty}.
 */
@FunctionalInterface
public interface Reducer<ReturnType, ItemType> {
    ReturnType reduce(ReturnType accumulator, ItemType item, int index, BouleArray<ItemType> array);
}
