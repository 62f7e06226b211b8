/*
 * Holds a long that notifies its source only on real changes, calling source.willTrigger before
 * the write and source.trigger after it; getReadOnlyProperty hands out one cached view that reads
 * this live value.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import jsinterop.annotations.JsProperty;

import tasty.common.util.NumberUtil;

public class BouleLongProperty extends BouleLongReadonlyProperty {

    private long value;
    private BouleLongReadonlyProperty readOnly;

    public BouleLongProperty(@NonNull Bouleable source, @NonNull Key key) {
        this(source, key, 0);
    }

    public BouleLongProperty(@NonNull Bouleable source, @NonNull Key key, long initialValue) {
        super(source, key);

        value = initialValue;
    }

    @Override
    public final long getValue() {
        return value;
    }

    @JsProperty
    public final void setValue(long value) {
        if (NumberUtil.isEqual(this.value, value)) return;

        // This runs while this.value still holds the old value, so the event can capture both the
        // old and the new value.
        ChangeEvent event = source.willTrigger(key, this.value, value);
        this.value = value;
        source.trigger(event);
    }

    @NonNull
    public final BouleLongReadonlyProperty getReadOnlyProperty() {
        if (null == readOnly) {
            // Created once on first request; it delegates getValue back here, so later sets show
            // through it.
            readOnly = new BouleLongReadonlyProperty(source, key) {
                @Override
                public long getValue() {
                    return BouleLongProperty.this.getValue();
                }
            };
        }
        return readOnly;
    }
}
