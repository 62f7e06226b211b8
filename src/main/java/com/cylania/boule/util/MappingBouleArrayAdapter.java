/*
 * Result array whose items are the mapper's outputs, each at the same index as its source item.
 * Insertions and removals are mirrored by position.
 */
package com.cylania.boule.util;

import com.cylania.boule.BouleArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public class MappingBouleArrayAdapter<S, T> extends BaseBouleArrayAdapter<S, T> {

    private final Function<S, ? extends T> mapper;

    private BouleArray<S> sourceArray;

    public MappingBouleArrayAdapter(Function<S, ? extends T> mapper) {
        this.mapper = Objects.requireNonNull(mapper);
    }

    @Override
    protected void handleAddItems(List<S> items, int startIndex, int endIndex) {
        List<T> newTargets = new ArrayList<>(items.size());
        for (S sourceItem : items) {
            T targetItem = mapper.apply(sourceItem);
            newTargets.add(targetItem);
        }
        // Inserting at startIndex keeps the indices equal. For example, two items added at source
        // index 1 have their two outputs inserted at result index 1.
        resultArray.addAll(startIndex, newTargets);
    }

    @Override
    protected void handleRemoveItems(List<S> items, int startIndex, int endIndex) {
        // Removes the same index range that left the source; the removed items themselves are not
        // needed, since the positions match.
        resultArray.remove(startIndex, endIndex);
    }

    public Function<S, ? extends T> getMapper() {
        return this.mapper;
    }

}
