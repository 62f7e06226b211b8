/*
 * Mutable boolean property that stores its own value and announces each set through the source's
 * willTrigger and trigger, with a lazily created read-only view that reads the same value.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

public class LegacyBouleBooleanProperty extends BouleBooleanReadOnlyProperty {
    private boolean value;
    private BouleBooleanReadOnlyProperty readOnly;

    public LegacyBouleBooleanProperty(@NonNull Bouleable source, @NonNull Key key) {
        this(source, key, false);
    }

    public LegacyBouleBooleanProperty(@NonNull Bouleable source, @NonNull Key key, boolean initialValue) {
        super(source, key);
        value = initialValue;
    }

    @Override public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        // The before-event is built while the old value is still stored, so before-observers see
        // it unchanged; there is no equality check, so setting the same value still fires both
        // phases.
        ChangeEvent event = source.willTrigger(key, this.value, value);
        this.value = value;
        source.trigger(event);
    }

    @NonNull public BouleBooleanReadOnlyProperty getReadOnlyProperty() {
        if (null == readOnly) {
            // Created once and cached; it reads this property on every call, so it reflects later
            // sets.
            readOnly = new BouleBooleanReadOnlyProperty(source, key) {
                @Override
                public boolean getValue() {
                    return LegacyBouleBooleanProperty.this.getValue();
                }
            };
        }
        return readOnly;
    }
}
