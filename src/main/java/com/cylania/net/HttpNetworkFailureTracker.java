/*
 * Records request outcomes as offline true/false updates, each stamped with an increasing sequence
 * number when recorded and applied later on the run loop. The applied value is exposed through an
 * observable read-only property and a plain getter.
 */
package com.cylania.net;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;

import dagger.Reusable;

import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

import tasty.runloop.RunLoop;

/**
 * Tracks whether the most recently recorded request outcome was a network
 * failure. Updates are applied on the run loop in the order they were
 * recorded; stale updates are ignored.
 */
@Reusable
public class HttpNetworkFailureTracker extends BouleObject {
    private final RunLoop runLoop;

    public enum Property implements Key {
        offline
    }

    private final BouleReadOnlyWrapperProperty<Boolean> offline = new BouleReadOnlyWrapperProperty<>(
            this, Property.offline, false);
    /**
     * Incremented atomically, so callers on any thread get distinct, increasing numbers, fixed
     * before the update is queued.
     */
    private final AtomicLong eventSequence = new AtomicLong(0);
    /**
     * Only touched in applyUpdate, which runs from run-loop callbacks, so a plain long is used.
     */
    private long lastAppliedSequence = 0;

    @Inject
    public HttpNetworkFailureTracker(RunLoop runLoop) {
        this.runLoop = runLoop;
    }

    public void recordNetworkFailure() {
        enqueueUpdate(true);
    }

    public void recordSuccess() {
        enqueueUpdate(false);
    }

    private void enqueueUpdate(boolean nextOffline) {
        long seq = eventSequence.incrementAndGet();
        runLoop.next(() -> applyUpdate(seq, nextOffline));
    }

    private void applyUpdate(long seq, boolean nextOffline) {
        // Example: if updates 3 and then 2 are applied, 3 sets this to 3 and 2 is dropped, so an
        // older outcome never overwrites a newer one.
        if (seq <= lastAppliedSequence) {
            return;
        }
        lastAppliedSequence = seq;

        // Writes the property only when the value changes, so repeated identical outcomes leave it
        // untouched.
        if (offline.get() != nextOffline) {
            offline.set(nextOffline);
        }
    }

    public boolean isOffline() {
        return offline.get();
    }

    @JsMethod
    public ReadOnlyProperty<Boolean> offlineProperty() {
        return offline.getReadOnlyProperty();
    }
}
