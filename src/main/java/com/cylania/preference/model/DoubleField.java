/*
 * Floating-point preference field that parses and serializes a Double under the field's key and
 * path.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

public class DoubleField extends BaseField<Double>
{
	/**
	 * The primitive parameter is boxed, so the default can never be null.
	 */
	public DoubleField(NestedField parentField, Key property, double defaultValue) {
		super(parentField, property, defaultValue);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		setValue(opt.getDouble(getPropertyKey()));
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		builder.putDouble(path, getValue());
	}
}
