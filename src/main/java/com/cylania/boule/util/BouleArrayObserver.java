/*
 * Turns a BouleArray's before-change and after-change events into removal and addition callbacks
 * that carry the affected items and index range. Removals are reported from the before-change
 * event, while the items are still in the source. Additions are reported from the after-change
 * event, once the items are in place. Both listeners are registered through WeakObserver wrappers,
 * while this object keeps the wrapped observers in fields. setSource moves them between arrays,
 * and tearDown detaches them from the current one.
 */
package com.cylania.boule.util;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;

import java.util.List;

public class BouleArrayObserver<T> implements TearDownable {

    /**
     * The four-argument forms receive the event's setAt flag. By default they drop it and call the
     * three-argument forms, which every implementer must supply. endIndex is exclusive.
     */
    public interface Callback<T> {
        public void removedItems(List<T> items, int startIndex, int endIndex);
        default public void removedItems(List<T> items, int startIndex, int endIndex, boolean setAt) {
            removedItems(items, startIndex, endIndex);
        }
        public void addedItems(List<T> items, int startIndex, int endIndex);
        default public void addedItems(List<T> items, int startIndex, int endIndex, boolean setAt) {
            addedItems(items, startIndex, endIndex);
        }
    }

    private final Callback<T> callback;

    private final Observer<ArrayEvent<T>> beforeObserver;
    private final WeakObserver<ArrayEvent<T>> weakBeforeObserver;

    private final Observer<ArrayEvent<T>> afterObserver;
    private final WeakObserver<ArrayEvent<T>> weakAfterObserver;

    private BouleArray<T> source;

    public BouleArrayObserver(Callback<T> callback) {
        this.callback = callback;

        beforeObserver = createBeforeObserver();
        weakBeforeObserver = new WeakObserver<>(beforeObserver);
        
        afterObserver = createAfterObserver();
        weakAfterObserver = new WeakObserver<>(afterObserver);
    }

    @Override
    public void tearDown() {
        setSource(null, false);
    }

    protected Observer<ArrayEvent<T>> createBeforeObserver() {
        return new BeforeObserver();
    }

    protected Observer<ArrayEvent<T>> createAfterObserver() {
        return new AfterObserver();
    }

    /**
     * For example, an event with start 2 and removeCount 3 reports source items 2 to 4 with the
     * range 2 to 5. An event with no removals reports nothing.
     */
    protected void arrayWillChange(ArrayEvent<T> event) {
        int removeCount = event.getRemoveCount();
        if (0 == removeCount) return;
        
        int start = event.getStart();
        int end = start + removeCount;
        List<T> items = source.subList(start, end);
        callback.removedItems(items, start, end, event.isSetAt());
    }

    protected void arrayDidChange(ArrayEvent<T> event) {
        int addCount = event.getAddCount();
        if (0 == addCount) return;
        
        int start = event.getStart();
        int end = start + addCount;
        List<T> items = source.subList(start, end);
        callback.addedItems(items, start, end, event.isSetAt());
    }

    public BouleArray<T> getSource() {
        return source;
    }

    public void setSource(BouleArray<T> source) {
        setSource(source, false);
    }

    /**
     * The listeners are removed before the field changes, so the removal callback still sees the
     * old array. With fullSetupTeardown true, the old contents are reported as removed and the new
     * contents as added, each as one full range. With false, which the one-argument overload and
     * tearDown use, no callbacks fire.
     */
    public void setSource(BouleArray<T> source, boolean fullSetupTeardown) {
        if (null != this.source) {
            this.source.removeArrayBeforeObserver(weakBeforeObserver);
            this.source.removeArrayObserver(weakAfterObserver);
            if (fullSetupTeardown) {
            callback.removedItems(this.source, 0, this.source.size());
            }
        }
        this.source = source;
        if (null != this.source) {
            this.source.addArrayBeforeObserver(weakBeforeObserver);
            this.source.addArrayObserver(weakAfterObserver);
            if (fullSetupTeardown) {
                callback.addedItems(this.source, 0, this.source.size());
            }
        }
    }

    public Callback<T> getCallback() {
        return this.callback;
    }

    private final class BeforeObserver implements Observer<ArrayEvent<T>> {
        @Override
        public void observe(ArrayEvent<T> event) {
            arrayWillChange(event);
        }
    }

    private final class AfterObserver implements Observer<ArrayEvent<T>> {
        @Override
        public void observe(ArrayEvent<T> event) {
            arrayDidChange(event);
        }
    }
}
