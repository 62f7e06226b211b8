/*
 * Forwards change-event calls to a wrapped Bouleable. A holder of this object can start a change
 * with willTrigger, apply it, fire it with trigger, and group changes between beginPropertyChanges
 * and endPropertyChanges.
 */
package com.cylania.boule.util;

import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.DeferredBlock;
import com.cylania.boule.Key;

public class BouleableDelegate<T extends Bouleable> {
    protected final T delegate;

    public BouleableDelegate(T delegate) {
        this.delegate = delegate;
    }

    protected ChangeEvent willTrigger(Key key, Object oldValue, Object newValue) {
        return delegate.willTrigger(key, oldValue, newValue);
    }

    public DeferredBlock beginPropertyChanges() {
        return delegate.beginPropertyChanges();
    }

    public void endPropertyChanges() {
        delegate.endPropertyChanges();
    }

    protected void trigger(ChangeEvent event) {
        delegate.trigger(event);
    }
    
}
