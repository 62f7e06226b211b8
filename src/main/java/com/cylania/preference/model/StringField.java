/*
 * A single string preference read from and written to its key as is, with presence decided by
 * StringUtil.isPresent.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import tasty.common.util.StringUtil;

public class StringField extends BaseField<String> {
    public StringField(final NestedField parentField, final Key property, final String defaultValue) {
        super(parentField, property, defaultValue);
    }

    @Override
    public boolean isValuePresent(final String value) {
        return StringUtil.isPresent(value);
    }

    @Override
    public void parseInitialState(final OptionalSourceHelper opt) {
        // Whatever getString returns for a missing key is stored as is, with no early return.
        setValue(opt.getString(getPropertyKey()));
    }

    @Override
    public void serializeState(final OptionalSourceBuilder builder) {
        builder.putString(path, getValue());
    }
}
