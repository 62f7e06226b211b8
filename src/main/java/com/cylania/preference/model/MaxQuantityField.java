/*
 * Integer preference field for a maximum quantity, stored as text in which "Unlimited" stands for
 * zero or less. It parses either the marker or a number and always writes a string. It also offers
 * static helpers that convert between the two forms.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.Objects;

public class MaxQuantityField extends BaseField<Integer>
{
	public static final String UNLIMITED = "Unlimited";

	public MaxQuantityField(NestedField parentField, Key property, Integer defaultValue) {
		super(parentField, property, defaultValue);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		String field = opt.getString(getPropertyKey());
		// The marker is checked first because reading it as an integer would fail; any other text
		// is read as an integer.
		if (Objects.equals(field, UNLIMITED)) {
			setValue(0);
		} else {
			Integer value = opt.getInteger(getPropertyKey());
			setValue(value);
		}
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder){
		builder.putString(path, toString(getValue()));
	}

	public static String toString(Integer value) {
		// null, 0 and negatives all become "Unlimited", e.g. -3 gives "Unlimited" and 5 gives "5".
		return null == value || value < 1 ? UNLIMITED : Integer.toString(value);
	}

	public static int fromString(String value) {
		// Any other text goes through Integer.parseInt, which throws NumberFormatException for
		// non-numeric or null input.
		return Objects.equals(value, UNLIMITED) ? 0 : Integer.parseInt(value);
	}
}
