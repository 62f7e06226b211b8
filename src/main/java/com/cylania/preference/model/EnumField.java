/*
 * Preference field holding one enum constant, stored as a string through a two-way mapping. It
 * parses the string to a constant and serializes the reverse. It also exports the mapping lookups
 * and the set of mapped constants.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.util.BiMap;

import java.util.Set;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class EnumField<E extends Enum<E>> extends BaseField<E>
{
	private final BiMap<E, String> mapping;

	public EnumField(NestedField parentField, Key property, E defaultValue, BiMap<E, String> mapping)
	{
		super(parentField, property, defaultValue);
		this.mapping = mapping;
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		String string = opt.getString(getPropertyKey());

		// A missing string sets null, which the base validation replaces with the default.
		if (null == string) {
			setValue(null);
			return;
		}

		E keyFor = getEnumFor(string);
		setValue(keyFor);
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		String valueFor = getStringFor(getValue());
		builder.putString(path, valueFor);
	}

	@JsMethod
	public E getEnumFor(String string)
	{
		return mapping.getKeyFor(string);
	}

	@JsMethod
	public String getStringFor(E enumValue)
	{
		return mapping.getValueFor(enumValue);
	}

	@JsProperty
	public Set<E> getSelectableValues()
	{
		return mapping.keySet();
	}
}
