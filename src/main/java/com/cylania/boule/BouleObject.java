/*
 * Implements Bouleable by creating its tear-down registry and change-event Eventer only on demand.
 * Adding an observer creates the eventer; willTrigger and trigger forward to it only if it exists,
 * so events raised before any observer was added are dropped. Between beginPropertyChanges and
 * endPropertyChanges, a DeferredEventsTriggerHelper collects before and after events instead, and
 * endPropertyChanges calls its releaseEvents.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BouleObject implements Bouleable {
    @Nullable
    private TearDownRegistry tearDownRegistry;

    @Nullable
    private Eventer<ChangeEvent> eventer;

    @Nullable
    private DeferredEventsTriggerHelper<ChangeEvent> deferred;

    /**
     * Created on the first registration; tearDown does nothing while it is still null.
     */
    @NonNull
    private TearDownRegistry getTearDownRegistry() {
        if (null == tearDownRegistry) {
            tearDownRegistry = new TearDownRegistry();
        }

        return tearDownRegistry;
    }

    @NonNull
    private Eventer<ChangeEvent> getEventer() {
        if (null == eventer) {
            // the class name serves as the eventer's owner id
            eventer = new Eventer<>(getClass().getName());
        }

        return eventer;
    }

    @Override
    @NonNull
    public Observer<ChangeEvent> addBeforeObserver(@NonNull Key key, @NonNull Observer<ChangeEvent> observer) {
        return getEventer().addBeforeObserver(key, observer);
    }

    @Override
    public void removeBeforeObserver(Key key, Observer<ChangeEvent> observer) {
        getEventer().removeBeforeObserver(key, observer);
    }

    @Override
    public Observer<ChangeEvent> addObserver(Key key, Observer<ChangeEvent> observer) {
        return getEventer().addObserver(key, observer);
    }

    @Override
    public void removeObserver(Key key, Observer<ChangeEvent> observer) {
        getEventer().removeObserver(key, observer);
    }

    /**
     * Adds an after-observer for the key and returns the TearDownable that removes it again.
     */
    @NonNull
    public TearDownable addObserverToTearDown(@NonNull Key key, @NonNull Observer<ChangeEvent> observer) {
        Observer<ChangeEvent> added = addObserver(key, observer);
        return () -> removeObserver(key, added);
    }

    @Override
    public Observer<ChangeEvent> addObserverOnce(Key key, Observer<ChangeEvent> observer) {
        return getEventer().addObserverOnce(key, observer);
    }

    /**
     * The deferred check comes first, so inside a block the event is queued even when no eventer
     * exists yet.
     */
    @Override
    public void willTrigger(ChangeEvent event) {
        if (null != deferred) {
            // defers trigger until we are out of the deferred event block
            deferred.addBefore(event);
        }
        else if (null != eventer) {
            eventer.willTrigger(event);
        }
    }

    /**
     * Uses this object as the event source and returns the event so the caller can set its value
     * and pass the same instance to trigger.
     */
    @Override
    @NonNull
    public ChangeEvent willTrigger(Key key, Object oldValue, Object newValue) {
        ChangeEvent event = new ChangeEvent(this, key, oldValue, newValue);
        willTrigger(event);
        return event;
    }

    @Override
    public void trigger(ChangeEvent event) {
        if (null != deferred) {
            // defers trigger until we are out of the deferred event block
            deferred.addAfter(event);
        }
        else if (null != eventer) {
            eventer.trigger(event);
        }
    }

    /**
     * Builds a new event and only triggers it, so before-observers are not notified through this
     * call.
     */
    @Override
    public void trigger(Key key, Object oldValue, Object newValue) {
        trigger(new ChangeEvent(this, key, oldValue, newValue));
    }

    /**
     * Returns null instead of creating the eventer when no observer was ever added; getObservers
     * does the same.
     */
    @Override
    @Nullable
    public Observers<ChangeEvent> getBeforeObservers(Key key) {
        if (null == eventer) {
            return null;
        }

        return eventer.getBeforeObservers(key);
    }

    @Override
    @Nullable
    public Observers<ChangeEvent> getObservers(Key key) {
        if (null == eventer) {
            return null;
        }

        return eventer.getObservers(key);
    }

    @Override
    public void tearDown() {
        if (null != tearDownRegistry) {
            tearDownRegistry.tearDown();
        }
    }

    @Override
    public void registerForTearDown(TearDownable tearDownable) {
        getTearDownRegistry().register(tearDownable);
    }

    /**
     * The helper gets a supplier that reads the eventer field when called, not its current value,
     * which may still be null here. A nested call returns DeferredBlock.NO_OP and keeps the first
     * helper in place.
     */
    @Override
    @NonNull
    public DeferredBlock beginPropertyChanges() {
        if (null != deferred) {
            // already deferring; nested begin calls get a no-op block
            return DeferredBlock.NO_OP;
        }

        this.deferred = new DeferredEventsTriggerHelper<>(() -> eventer);
        return new DeferredBlock(this);
    }

    @Override
    public void endPropertyChanges() {
        if (null == deferred) {
            // nothing is being deferred
            return;
        }

        // The field is cleared before releaseEvents, so any event an observer raises during
        // release goes straight to the eventer instead of back into the helper being released.
        DeferredEventsTriggerHelper<ChangeEvent> local = deferred;
        deferred = null;
        local.releaseEvents();
    }
}
