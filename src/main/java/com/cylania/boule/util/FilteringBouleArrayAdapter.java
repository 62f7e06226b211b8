/*
 * Result array that holds only the source items the predicate accepts.
 */
package com.cylania.boule.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class FilteringBouleArrayAdapter<T> extends BaseBouleArrayAdapter<T, T> {

    private final Predicate<? super T> filter;

    public FilteringBouleArrayAdapter(Predicate<? super T> filter) {
        this.filter = Objects.requireNonNull(filter);
    }

    @Override
    protected void handleAddItems(List<T> items, int startIndex, int endIndex) {
        // Accepted items are appended at the end of the result, whatever startIndex is. For
        // example, inserting [a, b] at source index 0 with only b accepted adds b after every
        // existing result item.
        List<T> newTargets = new ArrayList<>(items.size());
        for (T sourceItem : items) {
            boolean acceptable = filter.test(sourceItem);
            if (acceptable) {
                newTargets.add(sourceItem);
            }
        }
        resultArray.addAll(newTargets);
        
    }

    @Override
    protected void handleRemoveItems(List<T> items, int startIndex, int endIndex) {
        // Removes by value, because result positions do not line up with source positions; items
        // the filter rejected are not found.
        resultArray.removeAll(items);
    }

    public Predicate<? super T> getFilter() {
        return this.filter;
    }
    
}
