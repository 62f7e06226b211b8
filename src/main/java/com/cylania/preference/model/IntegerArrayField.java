/*
 * Preference field holding an Integer array. It parses the array from the source and writes it
 * back under the field's path. Values are compared element by element.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.Arrays;

public class IntegerArrayField extends BaseField<Integer[]>
{
	/**
	 * A shared zero-length array used as the default by the constructor that takes no default
	 * values.
	 */
	public static final Integer[] EMPTY_ARRAY = new Integer[0];

	public IntegerArrayField(NestedField parentField, Key property, Integer... defaultValues) {
		super(parentField, property, defaultValues);
	}

	public IntegerArrayField(NestedField parentField, Key property) {
		super(parentField, property, EMPTY_ARRAY);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		try {
			setValue(opt.getIntegerArray(getPropertyKey()));
		} catch (NumberFormatException exception) {
			setValue(getDefaultValue());
		}
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		builder.putInts(path, getValue());
	}

	/**
	 * Element-wise comparison means a new array with the same numbers is not reported as a change.
	 */
	@Override
	public boolean isEqual(Integer[] left, Integer[] right)
	{
		return Arrays.equals(left, right);
	}
}
