/*
 * Defers FilterCollection's rebuilds and observer rewiring onto a RunLoop through Throttle and
 * Debounce timers. Each override only schedules a timer. The timer callbacks reach the
 * FilterCollection implementations through DebouncedFilterCollection.super, so they do not
 * reschedule themselves. Item property changes pass through two stages: the 30-second item
 * throttle calls the overridden invalidateCollection, which in turn schedules the content
 * throttle.
 */
package com.cylania.filter;

import com.cylania.boule.BouleArray;
import com.cylania.boule.Bouleable;

import java.util.concurrent.TimeUnit;

import tasty.runloop.Debounce;
import tasty.runloop.RunLoop;
import tasty.runloop.Throttle;

public class DebouncedFilterCollection<T extends Bouleable> extends FilterCollection<T> {

    private final Throttle contentUpdater;
    private final Debounce itemKeysUpdater;
    private final Throttle itemUpdater;

    public DebouncedFilterCollection(RunLoop runLoop) {
        // Uses 33 as the default, in the same millisecond unit as THROTTLE_TIMEOUT.
        this(runLoop, 33);
    }

    public DebouncedFilterCollection(RunLoop runLoop, long timeout) {
        contentUpdater = new Throttle(runLoop, timeout, new Runnable() {
            @Override
            public void run() {
                DebouncedFilterCollection.super.invalidateCollection();
            }
        });

        // The key debounce uses a fixed 33 rather than the constructor's timeout argument.
        itemKeysUpdater = new Debounce(runLoop, 33, new Runnable() {
            @Override
            public void run() {
                DebouncedFilterCollection.super.updateItemKeysToObserve();
            }
        });

        itemUpdater = new Throttle(runLoop, THROTTLE_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                invalidateCollection();
            }
        });
    }

    /**
     * Thirty seconds expressed in milliseconds. As a static field it is set before any constructor
     * runs, even though it is declared below the constructor.
     */
    private static final long THROTTLE_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    @Override
    protected void invalidateCollection() {
        contentUpdater.schedule();
    }

    @Override
    protected void updateItemKeysToObserve() {
        itemKeysUpdater.schedule();
    }

    @Override
    protected void itemUpdated() {
        itemUpdater.schedule();
    }

    public void cancel() {
        contentUpdater.cancel();
        itemKeysUpdater.cancel();
    }

    @Override
    public void setSource(BouleArray<T> source) {
        // Drops any pending rebuild for the old source. super.setSource then reaches
        // invalidateCollection, which schedules a fresh pass for the new source.
        contentUpdater.cancel();
        super.setSource(source);
    }
}
