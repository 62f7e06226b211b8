/*
 * Binary preference field that stores a byte array. It reads the array from the source under its
 * property key, writes it back under its full path, and compares values by their contents.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import dagger.internal.GwtIncompatible;

import java.util.Arrays;

@GwtIncompatible
public class Base64Field extends BaseField<byte[]>
{
	/**
	 * Uses null as the default, so if the array is missing when parsing, the field holds null.
	 */
	public Base64Field(NestedField parentField, Key property) {
		this(parentField, property, null);
	}

	public Base64Field(NestedField parentField, Key property, byte[] defaultValue) {
		super(parentField, property, defaultValue);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		setValue(opt.getBytes(getPropertyKey()));
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		builder.putBytes(path, getValue());
	}

	/**
	 * Arrays' own equals compares identity, so Arrays.equals is needed for two arrays with the
	 * same bytes to count as unchanged.
	 */
	@Override
	public boolean isEqual(byte[] left, byte[] right)
	{
		return Arrays.equals(left, right);
	}

}
