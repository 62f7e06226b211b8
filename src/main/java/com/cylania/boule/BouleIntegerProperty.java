package com.cylania.boule;

import androidx.annotation.NonNull;

import jsinterop.annotations.JsProperty;

/**
 * An observable property holding a primitive int value.
 */
@SuppressWarnings("unused")
public class BouleIntegerProperty extends BouleIntegerReadOnlyProperty {
    private int value;
    private BouleIntegerReadOnlyProperty readOnly;

    public BouleIntegerProperty(@NonNull Bouleable source, @NonNull Key key) {
        this(source, key, 0);
    }

    public BouleIntegerProperty(
        @NonNull Bouleable source,
        @NonNull Key key,
        int value
    ) {
        super(source, key);
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }

    /**
     * Set the value.
     * @param value the new value
     */
    @JsProperty
    public final void setValue(int value) {
        // check for identical values
        if (this.value == value) return;

        // Shares setValueAlways, so both setters fire in the same order.
        setValueAlways(value);
    }

    /**
     * Set the passed value and fire the change even if it equals the current value.
     * @param value the value to set
     */
    public final void setValueAlways(int value) {
        // Fires even when the old and new values are equal, so the event may carry identical
        // values. willTrigger sees the old value, then the field is assigned, then trigger runs.
        ChangeEvent event = source.willTrigger(key, this.value, value);
        this.value = value;
        source.trigger(event);
    }

    @NonNull
    public final BouleIntegerReadOnlyProperty getReadOnlyProperty() {
        if (null == readOnly) {
            // The view is cached after the first call and reads through to this property.
            readOnly = new BouleIntegerReadOnlyProperty(source, key) {
                @Override
                public int getValue() {
                    return BouleIntegerProperty.this.getValue();
                }
            };
        }

        return readOnly;
    }
}
