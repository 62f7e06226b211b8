/*
 * Maintains a second array whose entry i is the per-item accessor's value for item i of a source
 * array. build() returns a Builder with source and array both set to the same array and a new
 * ArrayProxy as the initial result; the caller still sets keys and the accessor. The array
 * computed property then calls removedItem, addedItem and itemPropertyDidChange as the source
 * changes, and each one edits the result array in place and returns it, so positions in both
 * arrays stay aligned.
 */
package com.cylania.boule.computed.array;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.computed.ArrayComputer;
import com.cylania.boule.computed.Computer;
import com.cylania.util.ArrayProxy;

/**
 * Keeps an array of mapped values in step with its source array: entry i holds the accessor's
 * value for source item i. The same result array is updated in place.
 */
public class MapBy<ItemReturnType, ItemType extends Bouleable>
        implements ArrayComputer<BouleArray<ItemReturnType>, ItemReturnType, ItemType> {

    public static <SourceArrayType extends BouleArray<ItemType>, ItemType extends Bouleable, R>
    Builder<BouleArray<R>, R, ItemType, SourceArrayType> build(SourceArrayType source, Class<R> itemClass) {
        // The property lives on the source array itself and watches its own items, so the one
        // argument fills both source() and array().
        return new Builder<BouleArray<R>, R, ItemType, SourceArrayType>(new MapBy<>())
                .source(source)
                .array(source)
                .initialValue(new ArrayProxy<>());
    }

    /**
     * Protected, so instances come from build() or a subclass.
     */
    protected MapBy() {}

    @Override
    public BouleArray<ItemReturnType> removedItem(BouleArray<ItemType> source, ItemType item, int index,
            ArrayEvent<ItemType> event, BouleArray<ItemReturnType> lastResult,
            Computer<ItemReturnType, ItemType> computerForItem) {
        // called with the start of the removed range for each removed item
        lastResult.remove(index);
        // For items 2 to 4 removed, this runs three times with index 2; each remove(2) shifts the
        // rest left, so the three mapped values go.
        return lastResult;
    }

    @Override
    public BouleArray<ItemReturnType> addedItem(BouleArray<ItemType> source, ItemType item, int index,
            ArrayEvent<ItemType> event, BouleArray<ItemReturnType> lastResult,
            Computer<ItemReturnType, ItemType> computerForItem) {
        // Inserting at the same index shifts later mapped values right, as the source's items
        // were.
        lastResult.add(index, computerForItem.compute(item));
        return lastResult;
    }

    @Override
    public BouleArray<ItemReturnType> itemPropertyWillChange(BouleArray<ItemType> source, ItemType item, int index,
            ChangeEvent event, BouleArray<ItemReturnType> lastResult,
            Computer<ItemReturnType, ItemType> computerForItem) {
        // Nothing is done before a change; the result updates after it.
        return lastResult;
    }

    @Override
    public BouleArray<ItemReturnType> itemPropertyDidChange(BouleArray<ItemType> source, ItemType item, int index,
            ChangeEvent event, BouleArray<ItemReturnType> lastResult,
            Computer<ItemReturnType, ItemType> computerForItem) {
        // the item is looked up in the source, so its current position is used
        int current = source.indexOf(item);
        // An item no longer in the source gives -1 and is skipped; an item present twice updates
        // only its first position.
        if (current >= 0) {
            lastResult.set(current, computerForItem.compute(item));
        }
        return lastResult;
    }
}
