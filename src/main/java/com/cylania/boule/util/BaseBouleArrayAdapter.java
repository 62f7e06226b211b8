/*
 * Keeps a derived result array in step with a source BouleArray and publishes the result's size
 * and emptiness as observable properties. Subclasses decide how added and removed source items
 * change the result. The observer built in the constructor forwards each source change to them,
 * then refreshes the size. Setting a source rebuilds the result: it is cleared, filled from every
 * current source item, and then the observer is moved to the new source, so later edits arrive
 * only as incremental callbacks.
 */
package com.cylania.boule.util;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.util.ArrayProxy;

import java.util.List;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public abstract class BaseBouleArrayAdapter<S, T> extends BouleObject {
    
    public enum Property implements Key {
        empty, size,
    }

    protected final BouleArray<T> resultArray = new ArrayProxy<>();

    protected final BouleArrayObserver<S> sourceArrayObserver;
    
    private BouleArray<S> sourceArray;
    
    /**
     * Starts true to match the initial size of 0, since setSize(0) returns early and would never
     * set it.
     */
    private BouleBooleanProperty empty = new BouleBooleanProperty(this, Property.empty, true);
    private int size;

    public BaseBouleArrayAdapter() {
        sourceArrayObserver = new BouleArrayObserver<>(new BouleArrayObserver.Callback<S>() {
            @Override
            public void removedItems(List<S> items, int startIndex, int endIndex) {
                BaseBouleArrayAdapter.this.handleRemoveItems(items, startIndex, endIndex);
                setSize();
            }

            @Override
            public void addedItems(List<S> items, int startIndex, int endIndex) {
                BaseBouleArrayAdapter.this.handleAddItems(items, startIndex, endIndex);
                setSize();
            }
        });
        registerForTearDown(sourceArrayObserver);
    }

    protected abstract void handleAddItems(List<S> items, int startIndex, int endIndex);

    protected abstract void handleRemoveItems(List<S> items, int startIndex, int endIndex);

    /**
     * The result is cleared first, so a previous source leaves nothing behind even though the
     * observer detaches without removal callbacks. The initial fill runs before subscribing, and
     * the one-argument setSource replays nothing, so current items are added once.
     */
    protected void setUp() {
        resultArray.clear();
        if (null != sourceArray) {
            handleAddItems(sourceArray, 0, sourceArray.size());
        }
        sourceArrayObserver.setSource(sourceArray);
        setSize();
    }

    // SETTERS/GETTERS
    @JsProperty
    public BouleArray<T> getResultArray() {
        return this.resultArray;
    }

    public BouleArray<S> getSourceArray() {
        return sourceArray;
    }

    public void setSourceArray(BouleArray<S> sourceArray) {
        this.sourceArray = sourceArray;
        setUp();
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty emptyProperty() { return empty.getReadOnlyProperty(); }
    public boolean isEmpty() { return empty.getValue(); }
    private void setEmpty(boolean empty) { this.empty.setValue(empty); }

    public int size() {
        return getSize();
    }
    public int getSize() {
        return size;
    }
    private void setSize() {
        setSize(resultArray.size());
    }
    /**
     * willTrigger runs before the field changes, so the event holds the old value. For example,
     * going from 3 to 0 fires a size event with old value 3 and new value 0, then sets empty to
     * true.
     */
    private void setSize(int size) {
        if (size == this.size) return;
        
        ChangeEvent event = willTrigger(Property.size, this.size, size);
        this.size = size;
        trigger(event);
        
        setEmpty(0 == size);
    }

}
