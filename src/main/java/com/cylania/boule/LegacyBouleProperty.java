/*
 * Generic counterpart of the boolean property: holds a value and wraps each set between the
 * source's willTrigger and trigger, passing the old and new values in the event.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LegacyBouleProperty<T> extends BouleReadOnlyProperty<T> {
    private T value;

    public LegacyBouleProperty(@NonNull Bouleable source, @NonNull Key key) {
        this(source, key, null);
    }

    public LegacyBouleProperty(@NonNull Bouleable source, @NonNull Key key, T initialValue) {
        super(source, key);
        value = initialValue;
    }

    @Override
    @Nullable public final T get() {
        return value;
    }

    public final void set(@Nullable T value) {
        // The old value is captured before assignment; setting an equal value still fires both
        // phases.
        ChangeEvent event = source.willTrigger(key, this.value, value);
        this.value = value;
        source.trigger(event);
    }
}
