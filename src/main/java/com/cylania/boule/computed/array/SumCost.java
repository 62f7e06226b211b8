/*
 * Keeps a running Cost total over the items of a BouleArray, with each item's contribution coming
 * from the supplied Computer. Removals and pending property changes take an item's value out of
 * the accumulator by adjusting with its opposite. Additions and completed property changes put the
 * current value back, so the will/did pair of hooks keeps the total in step with the items.
 */
package com.cylania.boule.computed.array;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.computed.ArrayComputer;
import com.cylania.boule.computed.Computer;
import com.cylania.trade.model.Cost;

public class SumCost<ItemType extends Bouleable> implements ArrayComputer<Cost, Cost, ItemType> {

    /**
     * One stateless instance serves every item type, since the hooks keep no fields and work only
     * on their arguments.
     */
    private static final SumCost<Bouleable> INSTANCE = new SumCost<>();

    public static <SourceArrayType extends BouleArray<ItemType>, ItemType extends Bouleable>
    Builder<Cost, Cost, ItemType, SourceArrayType> build(
            SourceArrayType source
    ) {

        // The source array is also the array being watched, and the sum starts at Cost.ZERO.
        return new Builder<>(INSTANCE)
                .source(source)
                .array(source)
                .initialValue(Cost.ZERO);
    }

    protected SumCost() {}

    @Override
    public Cost removedItem(
            BouleArray<ItemType> itemTypeBouleArray,
            ItemType item, int itemIndex,
            ArrayEvent<ItemType> arrayWillChangeEvent,
            Cost cost,
            Computer<Cost, ItemType> computer
    ) {

        // With no value to remove, the total is returned unchanged.
        Cost itemValue = computer.compute(item);
        if (null == itemValue) {
            return cost;
        }
        return Cost.nullSafeAdjust(cost, itemValue.getOpposite());
    }

    @Override
    public Cost addedItem(
            BouleArray<ItemType> itemTypeBouleArray,
            ItemType item,
            int itemIndex,
            ArrayEvent<ItemType> arrayDidChangeEvent,
            Cost acc,
            Computer<Cost, ItemType> computer
    ) {

        Cost itemValue = computer.compute(item);
        return Cost.nullSafeAdjust(acc, itemValue);
    }

    @Override
    public Cost itemPropertyWillChange(
            BouleArray<ItemType> array,
            ItemType item,
            int itemIndex,
            ChangeEvent event,
            Cost acc,
            Computer<Cost, ItemType> computer
    ) {
        // Subtracts the item's old value before the change. For example, a total of 10 with an
        // item moving from 3 to 5 drops to 7 here and reaches 12 in itemPropertyDidChange.
        Cost itemValue = computer.compute(item);
        if (null == itemValue) {
            return acc;
        }
        return acc.adjust(itemValue.getOpposite());
    }

    @Override
    public Cost itemPropertyDidChange(
            BouleArray<ItemType> array,
            ItemType item,
            int itemIndex,
            ChangeEvent event,
            Cost acc,
            Computer<Cost, ItemType> computer
    ) {
        Cost itemValue = computer.compute(item);
        return Cost.nullSafeAdjust(acc, itemValue);
    }
}
