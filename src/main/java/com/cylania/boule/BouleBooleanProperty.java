/*
 * Stores a boolean and reports each real change through its source's willTrigger and trigger under
 * its key. getReadOnlyProperty hands out one view that reads this value but offers no setter.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import jsinterop.annotations.JsProperty;

/**
 * An observable property holding a primitive boolean value.
 */
@SuppressWarnings("unused")
public class BouleBooleanProperty extends BouleBooleanReadOnlyProperty {
    private boolean value;
    private BouleBooleanReadOnlyProperty readOnly;

    public BouleBooleanProperty(@NonNull Bouleable source, @NonNull Key key) {
        this(source, key, false);
    }

    public BouleBooleanProperty(
        @NonNull Bouleable source,
        @NonNull Key key,
        boolean value
    ) {
        super(source, key);
        this.value = value;
    }

    @Override
    public boolean getValue() {
        return value;
    }

    /**
     * An equal value returns early, so no events fire. Otherwise the event is built with the old
     * value before the field is assigned, and triggered only after, so before-observers still read
     * the old value.
     */
    @JsProperty
    public void setValue(boolean value) {
        // check for identical values
        if (this.value == value) return;

        ChangeEvent event = source.willTrigger(key, this.value, value);
        this.value = value;
        source.trigger(event);
    }

    /**
     * Created on first call and reused afterwards; it shares this property's source and key.
     */
    @NonNull
    public BouleBooleanReadOnlyProperty getReadOnlyProperty() {
        if (null == readOnly) {
            readOnly = new BouleBooleanReadOnlyProperty(source, key) {
                @Override
                public boolean getValue() {
                    return BouleBooleanProperty.this.getValue();
                }
            };
        }

        return readOnly;
    }
}
