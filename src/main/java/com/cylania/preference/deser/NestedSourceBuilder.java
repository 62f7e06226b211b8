/*
 * Writes preference values into a tree of JSON objects that mirrors each key's path. Every segment
 * but the last becomes a nested object, created on first use and reused afterwards. The last
 * segment names the entry written into that object. Null handling and array handling match
 * FlatSourceBuilder, so only the key layout differs.
 */
package com.cylania.preference.deser;

import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.preference.model.Path;

import dagger.internal.GwtIncompatible;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

import tasty.common.util.CollectionUtil;

public class NestedSourceBuilder implements OptionalSourceBuilder {

	private final JsonObjectBuilder destination;


	public NestedSourceBuilder(JsonObjectBuilder destination) {

		super();
		this.destination = destination;
	}


	/**
	 * Walks every path segment except the last, because callers write the leaf themselves under
	 * toName(key). For a path of segments a, b, c, this returns destination.a.b, and the value
	 * lands there under "c".
	 */
	private JsonObjectBuilder getTarget(Path key) {

		JsonObjectBuilder target;
		Path[] path = key.getFullPath();
		// A one-segment path throws here, so nothing is ever written directly on the destination
		// object.
		if (path.length < 2) throw new IllegalStateException("No root values allowed, must be namespaced");

		target = this.destination;
		for (int i = 0; i < path.length - 1; i++) {
			String name = toName(path[i]);
			// Reusing an existing child lets sibling values under the same parent land in one
			// object instead of a new object being made on each write.
			if (target.hasField(name)) {
				target = target.getChild(name);
			} else {
				target = target.createNestedObject(name);
			}
		}
		return target;
	}

	/**
	 * Subclasses can override this to rename entries. It is applied both to the path segments in
	 * getTarget and to the leaf name, so a rename stays consistent.
	 */
	protected String toName(Path key) {

		return key.name();
	}

	@Override
	public void putString(Path key, String value) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		target.put(name, value);
	}

	@Override
	public void putInt(Path key, Integer value) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		if (null == value) {
			target.put(name, (String) null);
		} else {
			target.put(name, value);
		}
	}

	@Override
	public void putDouble(Path key, Double value) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		if (null == value) {
			target.put(name, (String) null);
		} else {
			target.put(name, value);
		}
	}

	@Override
	public void putBoolean(Path key, Boolean value) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		if (null == value) {
			target.put(name, (String) null);
		} else {
			target.put(name, value);
		}
	}

	@Override
	public void putDateTime(Path key, Date value) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		if (null == value) {
			target.put(name, (String) null);
		} else {
			target.put(name, value);
		}

	}

	@Override
	public void putStrings(Path key, String[] strings) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		if (null == strings) {
			// A null array becomes a null entry, while an empty array becomes an empty nested
			// array.
			target.put(name, (String) null);
		} else {
			JsonArrayBuilder nestedArray = target.createNestedArray(name);
			for (String s : strings) {
				nestedArray.add(s);
			}
		}
	}

	@Override
	public void putInts(Path key, Integer[] ints) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		if (null == ints) {
			target.put(name, (String) null);
		} else {
			JsonArrayBuilder nestedArray = target.createNestedArray(name);
			// Each element is unboxed to int, so a null element throws NullPointerException here.
			for (int i : ints) {
				nestedArray.add(i);
			}
		}
	}

	@Override
	@GwtIncompatible
	public void putBytes(Path key, byte[] bytes) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		if (null == bytes) {
			target.put(name, (String) null);
		} else {
			target.put(name, bytes);
		}
	}

	@Override
	public <T> void putModels(Path key, List<T> values, BiConsumer<JsonObjectBuilder, T> serializer) {

		String name = toName(key);
		JsonObjectBuilder target = getTarget(key);
		// An empty list is written as null, not as an empty array.
		if (CollectionUtil.isEmpty(values)) {
			target.put(name, (String) null);
		} else {
			JsonArrayBuilder nestedArray = target.createNestedArray(name);
			for (T value : values) {
				// Each model gets a new object in the array for the serializer to fill.
				JsonObjectBuilder nested = nestedArray.addNestedObject();
				serializer.accept(nested, value);
			}
		}
	}

}
