/*
 * Schedules a LoopRunnable whenever the observed array gains or loses items, without looking at
 * which items changed. The callback and this class share the same runnable. Changing the source
 * cancels any pending run before moving the observer, and the new source's current items trigger
 * no run.
 */
package com.cylania.boule.util;

import com.cylania.boule.BouleArray;

import java.util.List;

import tasty.runloop.LoopRunnable;

public class SimpleArrayObserver<T> {
    protected static class Callback<T> implements BouleArrayObserver.Callback<T> {
    
        private final LoopRunnable loopRunnable;

        public Callback(LoopRunnable loopRunnable) {
            this.loopRunnable = loopRunnable;
        }

        @Override
        public void removedItems(List<T> items, int startIndex, int endIndex) {
            loopRunnable.schedule();
        }

        @Override
        public void addedItems(List<T> items, int startIndex, int endIndex) {
            loopRunnable.schedule();
        }
        
    }

    private final LoopRunnable loopRunnable;

    private final BouleArrayObserver<T> arrayObserver;

    public SimpleArrayObserver(LoopRunnable loopRunnable) {
        this(loopRunnable, new BouleArrayObserver<>(new Callback<>(loopRunnable)));
    }

    /**
     * Lets a subclass supply its own BouleArrayObserver, for example one built with a different
     * callback.
     */
    protected SimpleArrayObserver(LoopRunnable loopRunnable, BouleArrayObserver<T> observer) {
        this.loopRunnable = loopRunnable;
        arrayObserver = observer;
    }

    public BouleArray<T> getSource() {
        return arrayObserver.getSource();
    }

    public void setSource(BouleArray<T> source) {
        loopRunnable.cancel();
        arrayObserver.setSource(source);
    }

}
