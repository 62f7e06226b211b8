/*
 * Date-and-time preference field that reads the value through the source's date-time accessor and
 * writes it back under the field's path.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.Date;

public class DateTimeField extends BaseField<Date>
{
	public DateTimeField(NestedField parentField, Key property, Date defaultValue) {
		super(parentField, property, defaultValue);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		// A null result falls back to the default through the base validation.
		setValue(opt.getDateTime(getPropertyKey()));
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		builder.putDateTime(path, getValue());
	}
}
