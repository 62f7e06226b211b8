/*
 * Wraps one value, fixed in the constructor, as a read-only property that also reports the source
 * and key it was created with. Nothing in the class can change the value afterwards.
 */
package com.cylania.boule.computed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;

/** A read only data class, which contains an immutable value and never expects changes. */
public class ImmutableProperty<T> implements ReadOnlyProperty<T> {
    /**
     * Factory for a property whose get always returns null.
     */
    public static <T> ImmutableProperty<T> alwaysNull(Bouleable source, Key key) {
        return new ImmutableProperty<>(source, key, null);
    }

    private final Bouleable source;
    private final Key key;
    private final T value;

    public ImmutableProperty(Bouleable source, Key key, T value) {
        this.source = source;
        this.key = key;
        this.value = value;
    }

    @Override
    @NonNull
    public Bouleable getSource() {
        return source;
    }

    @Override
    @NonNull
    public Key getKey() {
        return key;
    }

    @Nullable
    @Override
    public T get() {
        return value;
    }
}
