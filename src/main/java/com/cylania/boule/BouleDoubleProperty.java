/*
 * Stores a double and reports each change through its source's willTrigger and trigger under its
 * key. Setters are final, and getReadOnlyProperty hands out one cached view without a setter.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import jsinterop.annotations.JsProperty;

import tasty.common.util.NumberUtil;

/**
 * An observable property holding a primitive double value.
 */
@SuppressWarnings("unused")
public class BouleDoubleProperty extends BouleDoubleReadOnlyProperty {
    private double value;
    private BouleDoubleReadOnlyProperty readOnly;

    public BouleDoubleProperty(@NonNull Bouleable source, @NonNull Key key) {
        this(source, key, 0);
    }

    public BouleDoubleProperty(
        @NonNull Bouleable source,
        @NonNull Key key,
        double value
    ) {
        super(source, key);
        this.value = value;
    }

    @Override
    public final double getValue() {
        return value;
    }

    /**
     * Equality is decided by NumberUtil.isEqual rather than ==; when it reports equal, nothing is
     * assigned and no events fire.
     */
    @JsProperty
    public final void setValue(double value) {
        // check for identical values
        if (NumberUtil.isEqual(this.value, value)) return;

        // The old value is captured before assignment, so before-observers see it in the field and
        // the event carries both values.
        ChangeEvent event = source.willTrigger(key, this.value, value);
        this.value = value;
        source.trigger(event);
    }

    /**
     * Built once on first call and reused; it reads through to this property's value.
     */
    @NonNull
    public final BouleDoubleReadOnlyProperty getReadOnlyProperty() {
        if (null == readOnly) {
            readOnly = new BouleDoubleReadOnlyProperty(source, key) {
                @Override
                public double getValue() {
                    return BouleDoubleProperty.this.getValue();
                }
            };
        }

        return readOnly;
    }
}
