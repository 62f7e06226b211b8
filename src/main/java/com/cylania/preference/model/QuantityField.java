/*
 * An integer field that counts as present only when set to a positive number.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;

public class QuantityField extends IntegerField {
    public QuantityField(final NestedField parentField, final Key property, final Integer defaultValue) {
        super(parentField, property, defaultValue);
    }

    @Override
    public boolean isValuePresent(final Integer value) {
        return value != null && value > 0;
    }
}
