package com.cylania.boule;

import androidx.annotation.NonNull;

/**
 * A BouleProperty that also offers a read-only view of itself.
 *
 * @param <T> the value type of the property
 */
public class BouleReadOnlyWrapperProperty<T> extends BouleProperty<T> {
    private final BouleReadOnlyProperty<T> readOnly;

    public BouleReadOnlyWrapperProperty(
        @NonNull Bouleable source,
        @NonNull Key key
    ) {
        this(source, key, null);
    }

    public BouleReadOnlyWrapperProperty(
        @NonNull Bouleable source,
        @NonNull Key key,
        T initialValue
    ) {
        super(source, key, initialValue);
        // Created eagerly. It shares source and key with this property, and its get() reads
        // through to this property's value.
        readOnly = new BouleReadOnlyProperty<T>(source, key) {
            @Override
            public T get() {
                // Calls BouleProperty.get() directly, which is final, so the view always returns
                // this property's stored value.
                return BouleReadOnlyWrapperProperty.super.get();
            }
        };
    }

    @NonNull
    public BouleReadOnlyProperty<T> getReadOnlyProperty() {
        return readOnly;
    }
}
