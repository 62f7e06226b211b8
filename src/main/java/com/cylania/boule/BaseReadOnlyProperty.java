/*
 * Stores the source and key shared by read-only property implementations, rejecting null for
 * either at construction; getKey is final, so subclasses cannot change it.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import com.google.j2objc.annotations.Weak;

import java.util.Objects;

abstract class BaseReadOnlyProperty<T> implements ReadOnlyProperty<T> {
    /**
     * Under j2objc translation this reference is weak, so the property does not keep its source
     * alive.
     */
    @NonNull
    @Weak protected final Bouleable source;

    @NonNull
    protected final Key key;
    
    public BaseReadOnlyProperty(@NonNull Bouleable source, @NonNull Key key) {
        // A null source or key throws NullPointerException here instead of surfacing later from a
        // getter.
        this.source = Objects.requireNonNull(source);
        this.key = Objects.requireNonNull(key);
    }

    @NonNull
    @Override
    public Bouleable getSource() {
        return source;
    }

    @NonNull
    @Override
    public final Key getKey() {
        return key;
    }
}
