/*
 * Boolean preference field that reads and writes the value under the field's key and path. It can
 * also follow a boolean property.
 */
package com.cylania.preference.model;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.Key;
import com.cylania.boule.TearDownable;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

public class BooleanField extends BaseField<Boolean>
{
	public BooleanField(NestedField parentField, Key property, Boolean defaultValue) {
		super(parentField, property, defaultValue);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		// A missing value comes back as null, which the base validation turns into the default.
		Boolean aBoolean = opt.getBoolean(getPropertyKey());
		setValue(aBoolean);
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		builder.putBoolean(path, getValue());
	}

	/**
	 * This overload uses the boolean-specific listener, so it is chosen over the base bind when
	 * the source is a BouleBooleanProperty.
	 */
	public TearDownable bind(BouleBooleanProperty source) {
		return source.addBooleanListener(this::setValue);
	}
}
