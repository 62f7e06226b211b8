/*
 * Holds the array observers and the size property on behalf of a BouleArray, so an implementation
 * can forward its observer calls here. A change is reported in two calls on the same event:
 * willTriggerArrayEvent builds the ArrayEvent and passes it to the eventer's willTrigger before
 * the array is modified, and trigger passes it to the eventer's trigger afterwards, then copies
 * the array's new size into the size property.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import com.google.j2objc.annotations.Weak;

/**
 * A delegate for {@link BouleArray} implementations, handling the array
 * observers and the size property.
 *
 * @param <T> the type of the array
 */
public class BouleArrayDelegate<T> {

    @Weak
    private final BouleArray<T> source;
    private final Eventer<ArrayEvent<T>> arrayEventer;

    /**
     * The observable size of the array, separate from its contents.
     */
    private final BouleIntegerProperty size;
    private int prevSize;

    public BouleArrayDelegate(String ownerId, BouleArray<T> boulableArray) {
        source = boulableArray;
        arrayEventer = new Eventer<>(ownerId);
        // The size property reports through the array itself under BouleArray.Property.size and
        // starts at 0, so it reads 0 until the first trigger updates it, even if the array already
        // has items.
        size = new BouleIntegerProperty(boulableArray, BouleArray.Property.size);
    }

    public void addArrayBeforeObserver(Observer<ArrayEvent<T>> arrayBeforeObserver) {
        arrayEventer.addBeforeObserver(ArrayEvent.KEY, arrayBeforeObserver);
    }

    public void removeArrayBeforeObserver(Observer<ArrayEvent<T>> arrayBeforeObserver) {
        arrayEventer.removeBeforeObserver(ArrayEvent.KEY, arrayBeforeObserver);
    }

    public void addArrayObserver(Observer<ArrayEvent<T>> arrayObserver) {
        arrayEventer.addObserver(ArrayEvent.KEY, arrayObserver);
    }

    public void removeArrayObserver(Observer<ArrayEvent<T>> arrayObserver) {
        arrayEventer.removeObserver(ArrayEvent.KEY, arrayObserver);
    }

    @NonNull
    public ArrayEvent<T> willTriggerArrayEvent(int start, int removeCount, int addCount) {
        prevSize = source.size();
        ArrayEvent<T> event = new ArrayEvent<>(source, start, removeCount, addCount);
        arrayEventer.willTrigger(event);
        return event;
    }

    /**
     * Same as the three-argument form but records whether the change came from setting a single
     * index, which observers read through isSetAt.
     */
    @NonNull
    public ArrayEvent<T> willTriggerArrayEvent(int start, int removeCount, int addCount, boolean setAt) {
        prevSize = source.size();
        ArrayEvent<T> event = new ArrayEvent<>(source, start, removeCount, addCount, setAt);
        arrayEventer.willTrigger(event);
        return event;
    }

    /**
     * Array observers run before the size is updated, so during their callbacks sizeProperty still
     * holds the old size. Because setValue ignores equal values, a single-index replacement
     * (removeCount 1, addCount 1) leaves the size unchanged and fires no size event.
     */
    public void trigger(ArrayEvent<T> event) {
        arrayEventer.trigger(event);
        setSize(source.size());
    }

    /**
     * Returns the view cached by BouleIntegerProperty, so repeated calls give the same instance.
     */
    public BouleIntegerReadOnlyProperty sizeProperty() {
        return size.getReadOnlyProperty();
    }

    private void setSize(int size) {
        this.size.setValue(size);
    }

}
