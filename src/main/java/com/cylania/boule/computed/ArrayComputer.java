/*
 * Callbacks that fold array changes into a running result: each method receives the previous
 * result as lastResult and returns the next one, for an item added, an item removed, or an item's
 * observed property about to change or just changed.
 */
package com.cylania.boule.computed;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;

public interface ArrayComputer<ReturnType, ItemReturnType, ItemType extends Bouleable> {
    ReturnType removedItem(BouleArray<ItemType> source, ItemType item, int index, ArrayEvent<ItemType> event, ReturnType lastResult, Computer<ItemReturnType, ItemType> computerForItem);
    ReturnType addedItem(BouleArray<ItemType> source, ItemType item, int index, ArrayEvent<ItemType> event, ReturnType lastResult, Computer<ItemReturnType, ItemType> computerForItem);
    /**
     * ArrayComputedProperty keeps this return value and passes it as lastResult to
     * itemPropertyDidChange, whose return becomes the published result.
     */
    ReturnType itemPropertyWillChange(BouleArray<ItemType> source, ItemType item, int index, ChangeEvent event, ReturnType lastResult, Computer<ItemReturnType, ItemType> computerForItem);
    ReturnType itemPropertyDidChange(BouleArray<ItemType> source, ItemType item, int index, ChangeEvent event, ReturnType lastResult, Computer<ItemReturnType, ItemType> computerForItem);
}
