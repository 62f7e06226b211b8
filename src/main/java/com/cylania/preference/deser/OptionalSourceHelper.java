/*
 * Reads preference values by key from a SourceHelper. An absent field gives null, or an empty
 * Optional for model lists, rather than a lookup on a missing name. Every name passes through
 * getName(String), which subclasses can override to rename fields. getChild wraps nested objects
 * through createSourceHelper, so a subclass's naming carries down the tree.
 */
package com.cylania.preference.deser;

import com.cylania.boule.Key;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import tasty.common.util.GwtIncompatible;

public class OptionalSourceHelper {

	private final SourceHelper source;


	public OptionalSourceHelper(SourceHelper source) {

		super();
		this.source = source;
	}


	/**
	 * Routes Key lookups through the protected String overload, so one override covers every
	 * getter.
	 */
	private String getName(Key property) {

		return getName(property.name());
	}

	protected String getName(String name) {

		return name;
	}

	public String getString(Key property) {

		// Unlike the other getters, this one skips the hasField check and returns whatever
		// source.get gives for the name.
		return source.get(getName(property));
	}

	public Integer getInteger(Key property) {

		String name = getName(property);
		// The presence check keeps an absent field as null instead of asking source for a typed
		// value it does not have.
		if (source.hasField(name)) {
			return source.getInt(name);
		}
		return null;
	}

	public Double getDouble(Key property) {

		String name = getName(property);
		if (source.hasField(name)) {
			return source.getDouble(name);
		}
		return null;
	}

	public Boolean getBoolean(Key property) {

		String name = getName(property);
		if (source.hasField(name)) {
			return source.getBoolean(name);
		}
		return null;
	}

	public Date getDateTime(Key property) {

		String name = getName(property);
		if (source.hasField(name)) {
			return source.getDateTime(name);
		}
		return null;
	}

	@GwtIncompatible
	public byte[] getBytes(Key property) {

		String name = getName(property);
		if (source.hasField(name)) {
			return source.getBytes(name);
		}
		return null;
	}

	public String[] getStringArray(Key property) {

		// Passes the raw enum name, so getName is applied once, in the String overload.
		return getStringArray(property.name());
	}

	public String[] getStringArray(String key) {

		String name = getName(key);
		if (!source.hasField(name)) {
			return null;
		}

		SourceArrayHelper array = source.getArray(name);
		// The array is sized from the source array. For example, a two-element source yields a
		// String[2] filled in index order.
		String[] values = new String[array.length()];
		for (int j = 0; j < array.length(); j++) {
			values[j] = array.getString(j);
		}
		return values;
	}

	public Integer[] getIntegerArray(Key property) {

		String name = getName(property);
		if (!source.hasField(name)) {
			return null;
		}

		SourceArrayHelper array = source.getArray(name);
		Integer[] values = new Integer[array.length()];
		for (int j = 0; j < array.length(); j++) {
			values[j] = array.getInt(j);
		}
		return values;
	}

	public OptionalSourceHelper getChild(String key) {

		String name = getName(key);
		if (!source.hasField(name)) {
			return null;
		}

		SourceHelper child = (SourceHelper) source.getChild(name);
		return createSourceHelper(child);
	}

	/**
	 * Subclasses override this so child helpers keep the subclass's naming.
	 */
	protected OptionalSourceHelper createSourceHelper(SourceHelper child) {

		return new OptionalSourceHelper(child);
	}

	public Iterable<String> getFieldNames() {

		// Names come straight from the source and are not mapped back through getName.
		return source.getFieldNames();
	}

	/**
	 * An absent field gives Optional.empty(), while a present empty array gives an empty list.
	 * Elements the parser maps to null are dropped, so three elements with one null parse give a
	 * list of two.
	 */
	public <T> Optional<List<T>> getModels(Key key, Function<SourceHelper, T> parser) {

		String name = getName(key);
		if (!source.hasField(name)) {
			return Optional.empty();
		}

		SourceArrayHelper array = source.getArray(name);
		List<T> values = new ArrayList<>(array.length());
		for (int j = 0; j < array.length(); j++) {
			SourceHelper childHelper = array.getChild(j);
			T child = parser.apply(childHelper);
			if (null != child) {
				values.add(child);
			}
		}
		return Optional.of(values);
	}
}
