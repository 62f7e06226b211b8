/*
 * A preference holding an array of strings, read and written as a whole array.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.Arrays;

public class StringArrayField extends BaseField<String[]> {
    /**
     * Shared empty default used by the two-argument constructor.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Called with no trailing values, varargs also yields an empty array.
     */
    public StringArrayField(final NestedField parentField, final Key property, final String... defaultValues) {
        super(parentField, property, defaultValues);
    }

    public StringArrayField(final NestedField parentField, final Key property) {
        super(parentField, property, EMPTY_ARRAY);
    }

    @Override
    public void parseInitialState(final OptionalSourceHelper opt) {
        setValue(opt.getStringArray(getPropertyKey()));
    }

    @Override
    public void serializeState(final OptionalSourceBuilder builder) {
        builder.putStrings(path, getValue());
    }

    @Override
    public boolean isEqual(final String[] left, final String[] right) {
        return Arrays.equals(left, right);
    }
}
