/*
 * Property that rejects null: the initial-value constructor throws NullPointerException on null,
 * and validate makes set throw before anything changes. The two-argument constructor still starts
 * the value at null.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import java.util.Objects;

public class BouleNonNullProperty<T> extends BouleProperty<T> {
    public BouleNonNullProperty(@NonNull Bouleable source, @NonNull Key key) {
        super(source, key);
    }

    public BouleNonNullProperty(@NonNull Bouleable source, @NonNull Key key, T initialValue) {
        // strict mechanics for this on constructor
        super(source, key, Objects.requireNonNull(initialValue));
    }

    @Override
    protected T validate(T value) {
        // always require non-null values
        return Objects.requireNonNull(value);
    }
}
