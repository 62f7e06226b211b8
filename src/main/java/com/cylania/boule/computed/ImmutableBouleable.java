/*
 * Supplies one shared Bouleable for an object whose properties never change. The key-based trigger
 * and willTrigger calls and beginPropertyChanges throw UnsupportedOperationException, while the
 * event-based calls, teardown and observer registration do nothing. Observers are never stored, so
 * nothing registered here is ever notified.
 */
package com.cylania.boule.computed;

import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.DeferredBlock;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.Observers;
import com.cylania.boule.TearDownable;

final class ImmutableBouleable implements Bouleable {
    /**
     * The private constructor makes this the only instance; KEY is a Key lambda returning the
     * string "immutable".
     */
    static final Bouleable INSTANCE = new ImmutableBouleable();
    static final Key KEY = () -> "immutable";

    private ImmutableBouleable() {}

    /**
     * Announcing a change by key fails at once, whereas the ChangeEvent overloads below silently
     * accept events.
     */
    @Override
    public ChangeEvent willTrigger(Key property, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public void willTrigger(ChangeEvent event) {}

    @Override
    public void trigger(Key property, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public void trigger(ChangeEvent event) {}

    @Override
    public void registerForTearDown(TearDownable tearDownable) {}

    @Override
    public DeferredBlock beginPropertyChanges() {
        throw new UnsupportedOperationException("immutable");
    }

    @Override
    public void endPropertyChanges() {}

    /**
     * Hands back the given observer without keeping it, so the remove methods have nothing to
     * undo.
     */
    @Override
    public Observer<ChangeEvent> addBeforeObserver(Key key, Observer<ChangeEvent> observer) {
        return observer;
    }

    @Override
    public void removeBeforeObserver(Key key, Observer<ChangeEvent> observer) {

    }

    @Override
    public Observer<ChangeEvent> addObserver(Key key, Observer<ChangeEvent> observer) {
        return observer;
    }

    @Override
    public void removeObserver(Key key, Observer<ChangeEvent> observer) {

    }

    @Override
    public Observer<ChangeEvent> addObserverOnce(Key key, Observer<ChangeEvent> observer) {
        return observer;
    }

    /**
     * Returns null rather than an empty Observers, so callers must check for null.
     */
    @Override
    public Observers<ChangeEvent> getBeforeObservers(Key key) {
        return null;
    }

    @Override
    public Observers<ChangeEvent> getObservers(Key key) {
        return null;
    }

    @Override
    public void tearDown() {

    }
}
