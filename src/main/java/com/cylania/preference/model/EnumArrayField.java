/*
 * Preference field holding an ordered list of enum constants, stored as strings. A two-way mapping
 * converts between each constant and its string when reading and writing. Values are copied on
 * every set, so a caller's list never shares state with the stored one. getValueList and
 * setValueList give a property view that never returns null.
 */
package com.cylania.preference.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.util.BiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jsinterop.annotations.JsProperty;

public class EnumArrayField<T extends Enum<T>> extends BaseField<List<T>>
{
	private final Class<T> enumClass;
	private final BiMap<T, String> mapping;

	/**
	 * Needs at least one default value: with none, indexing defaultValues[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@SafeVarargs
	public EnumArrayField(NestedField parentField, Key property, BiMap<T, String> mapping, T... defaultValues) {
		super(parentField, property, Arrays.asList(defaultValues));
		this.mapping = mapping;
		// getDeclaringClass is used because constants with their own bodies are anonymous
		// subclasses, so getClass would not always return the enum type.
		this.enumClass = defaultValues[0].getDeclaringClass();
	}

	public EnumArrayField(NestedField parentField, Key property, Class<T> enumClass, BiMap<T, String> mappings) {
		super(parentField, property, Collections.emptyList());
		this.enumClass = enumClass;
		this.mapping = mappings;
	}

	@Override
	public void setValue(List<T> value)
	{
		// Copies the list so that later edits to the caller's list cannot change the stored value
		// unnoticed; null passes through so that validation can apply the default.
		super.setValue(null == value ? null : new ArrayList<>(value));
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		String[] stringArray = opt.getStringArray(getPropertyKey());
		if (null == stringArray) {
			setValue(null);
			return;
		}

		List<T> parsed = new ArrayList<>(stringArray.length);
		// Strings without a mapped constant are dropped, e.g. ["a","zzz"] with only "a" mapped
		// gives a list with one entry.
		for (String s : stringArray) {
			T keyFor = mapping.getKeyFor(s);
			if (null != keyFor) {
				parsed.add(keyFor);
			}
		}

		setValue(parsed);
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		List<T> value = getValue();

		// A null list is written as a null string array rather than an empty one.
		if (null == value) {
			builder.putStrings(path, null);
			return;
		}

		String[] strings = new String[value.size()];
		int i = 0;
		for (T entry : value) {
			strings[i++] = mapping.getValueFor(entry);
		}

		builder.putStrings(path, strings);
	}

	@Override
	public boolean isEqual(List<T> left, List<T> right)
	{
		return Objects.equals(left, right);
	}

	@JsProperty
	public void setValueList(@Nullable List<T> valueList) {
		setValue(valueList);
	}

	@JsProperty
	@NonNull
	public List<T> getValueList() {
		if (null != getValue()) {
			return getValue();
		} else {
			return Collections.emptyList();
		}
	}
}
