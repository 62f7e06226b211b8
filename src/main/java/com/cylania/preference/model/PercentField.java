/*
 * Two ways to persist a Percent preference, differing only in which numeric form of the value is
 * written and read back. Each subclass pairs one getter on write with the matching factory on
 * read, so a value survives the round trip in that form. When the key is absent on read, the field
 * is left untouched.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import tasty.common.Percent;

public abstract class PercentField extends BaseField<Percent> {
    protected PercentField(final NestedField parentField, final Key property, final Percent defaultValue) {
        super(parentField, property, defaultValue);
    }

    /**
     * Writes the value's getDecimal() form and reads it back through Percent.fromDecimal.
     */
    public static class Decimal extends PercentField {
        public Decimal(final NestedField parentField, final Key property, final Percent defaultValue) {
            super(parentField, property, defaultValue);
        }

        @Override
        public void serializeState(final OptionalSourceBuilder builder) {
            final double decimal = getValue().getDecimal();
            builder.putDouble(path, decimal);
        }

        @Override
        public void parseInitialState(final OptionalSourceHelper sourceHelper) {
            final Double decimal = sourceHelper.getDouble(getPropertyKey());
            // A missing key returns early, so the field keeps its default or earlier value instead
            // of being set to null.
            if (decimal == null) {
                return;
            }

            final Percent percent = Percent.fromDecimal(decimal);
            setValue(percent);
        }
    }

    /**
     * Writes the value's getPercent() form and reads it back through Percent.fromPercent, so
     * stored data is only readable by this same subclass.
     */
    public static class AsDecimal extends PercentField {
        public AsDecimal(final NestedField parentField, final Key property, final Percent defaultValue) {
            super(parentField, property, defaultValue);
        }

        @Override
        public void serializeState(final OptionalSourceBuilder builder) {
            final double percent = getValue().getPercent();
            builder.putDouble(path, percent);
        }

        @Override
        public void parseInitialState(final OptionalSourceHelper sourceHelper) {
            final Double percent = sourceHelper.getDouble(getPropertyKey());
            // As in Decimal, an absent key leaves the current value in place.
            if (percent == null) {
                return;
            }

            final Percent fromPercent = Percent.fromPercent(percent);
            setValue(fromPercent);
        }
    }
}
