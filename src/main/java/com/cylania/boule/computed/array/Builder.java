/*
 * Gathers the arguments of an ArrayComputedProperty through chained setters and hands them all to
 * its constructor in accessor(). The computer is fixed at construction; source(), array(),
 * initialValue(), property() and itemProperty() fill the other fields, and accessor() comes last.
 * source() and array() return this same object under new type arguments, so every reference taken
 * before or after them shares one state. Any field not set reaches the constructor as null.
 */
package com.cylania.boule.computed.array;

import com.cylania.boule.BouleArray;
import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ArrayComputedProperty;
import com.cylania.boule.computed.ArrayComputer;
import com.cylania.boule.computed.Computer;

/**
 * Collects the parts of an {@link ArrayComputedProperty}; {@link #accessor(Computer)} builds it.
 * A shared stateless {@link ArrayComputer} may be typed loosely, so {@link #source} and
 * {@link #array} re-bind the source and item types.
 *
 * @param <ReturnType> the type of the computed value
 * @param <ItemReturnType> the type of the value read from each item
 * @param <ItemType> the type of the array items
 * @param <SourceType> the type of the object the property lives on
 */
public class Builder<ReturnType, ItemReturnType, ItemType extends Bouleable, SourceType extends Bouleable> {
    /**
     * Keeps the item type it was created with even after array() re-binds the builder, so the
     * computer's and the array's item types must match at run time.
     */
    private final ArrayComputer<ReturnType, ItemReturnType, ItemType> computer;
    private SourceType source;
    private BouleArray<ItemType> array;
    private ReturnType initialValue;
    private Key property;
    private Key itemProperty;

    public Builder(ArrayComputer<ReturnType, ItemReturnType, ItemType> computer) {
        this.computer = computer;
    }

    @SuppressWarnings("unchecked")
    public <S extends Bouleable> Builder<ReturnType, ItemReturnType, ItemType, S> source(S source) {
        // The cast changes only the static type; type arguments are erased, so no check runs and
        // the same builder is returned.
        Builder<ReturnType, ItemReturnType, ItemType, S> builder = (Builder<ReturnType, ItemReturnType, ItemType, S>) this;
        builder.source = source;
        return builder;
    }

    @SuppressWarnings("unchecked")
    public <I extends Bouleable> Builder<ReturnType, ItemReturnType, I, SourceType> array(BouleArray<I> array) {
        // Cast through Builder<?, ?, ?, ?> so the compiler accepts it as an unchecked cast; as in
        // source(), the object itself is unchanged.
        Builder<ReturnType, ItemReturnType, I, SourceType> builder = (Builder<ReturnType, ItemReturnType, I, SourceType>) (Builder<?, ?, ?, ?>) this;
        builder.array = array;
        return builder;
    }

    public Builder<ReturnType, ItemReturnType, ItemType, SourceType> initialValue(ReturnType initialValue) {
        this.initialValue = initialValue;
        return this;
    }

    public Builder<ReturnType, ItemReturnType, ItemType, SourceType> property(Key property) {
        this.property = property;
        return this;
    }

    public Builder<ReturnType, ItemReturnType, ItemType, SourceType> itemProperty(Key itemProperty) {
        this.itemProperty = itemProperty;
        return this;
    }

    /**
     * Builds the property with the passed per-item accessor; nothing is checked here.
     */
    public ArrayComputedProperty<ReturnType, ItemReturnType, ItemType, SourceType> accessor(Computer<ItemReturnType, ItemType> accessor) {
        // Arguments go in this order to the constructor: source, property, initial value,
        // computer, array, item property, accessor.
        return new ArrayComputedProperty<>(source, property, initialValue, computer, array, itemProperty, accessor);
    }
}
