/*
 * Writes preference values into one flat JSON object keyed by each path's fully qualified name, so
 * nesting lives in the key text rather than in nested objects. Each put writes exactly one entry.
 * A null value becomes an explicit null entry instead of being skipped. Arrays and model lists
 * become nested JSON arrays under the same full name.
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

public class FlatSourceBuilder implements OptionalSourceBuilder {

	private final JsonObjectBuilder destination;


	public FlatSourceBuilder(JsonObjectBuilder destination) {

		super();
		this.destination = destination;
	}


	@Override
	public void putString(Path key, String value) {

		// No null check is needed, since a null string goes through the same String overload the
		// other methods use to write null.
		destination.put(key.getFullyQualifiedName(), value);
	}

	@Override
	public void putInt(Path key, Integer value) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		if (null == value) {
			// The cast selects the String overload, because a bare null would be ambiguous among
			// put's typed overloads.
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			this.destination.put(fullyQualifiedName, value);
		}
	}

	@Override
	public void putDouble(Path key, Double value) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		if (null == value) {
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			this.destination.put(fullyQualifiedName, value);
		}
	}

	@Override
	public void putBoolean(Path key, Boolean value) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		if (null == value) {
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			this.destination.put(fullyQualifiedName, value);
		}
	}

	@Override
	public void putDateTime(Path key, Date value) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		if (null == value) {
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			this.destination.put(fullyQualifiedName, value);
		}
	}

	@Override
	public void putStrings(Path key, String[] strings) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		if (null == strings) {
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			// A non-null but empty array still creates an empty nested array, which stays distinct
			// from the null entry above. Elements keep their order.
			JsonArrayBuilder nestedArray = this.destination.createNestedArray(fullyQualifiedName);
			for (String s : strings) {
				nestedArray.add(s);
			}
		}
	}

	@Override
	public void putInts(Path key, Integer[] values) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		if (null == values) {
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			JsonArrayBuilder nestedArray = this.destination.createNestedArray(fullyQualifiedName);
			for (Integer value : values) {
				nestedArray.add(value);
			}
		}
	}

	/**
	 * GWT builds drop this method because of the GwtIncompatible annotation.
	 */
	@Override
	@GwtIncompatible
	public void putBytes(Path key, byte[] bytes) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		if (null == bytes) {
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			destination.put(fullyQualifiedName, bytes);
		}
	}

	@Override
	public <T> void putModels(Path key, List<T> values, BiConsumer<JsonObjectBuilder, T> serializer) {

		String fullyQualifiedName = key.getFullyQualifiedName();
		// An empty list is written as null rather than as an empty array. For example, List.of()
		// gives a null entry, while putStrings with new String[0] gives [].
		if (CollectionUtil.isEmpty(values)) {
			this.destination.put(fullyQualifiedName, (String) null);
		} else {
			JsonArrayBuilder nestedArray = destination.createNestedArray(fullyQualifiedName);
			for (T value : values) {
				// Each model gets its own fresh object in the array, and the serializer fills it
				// in list order.
				JsonObjectBuilder nested = nestedArray.addNestedObject();
				serializer.accept(nested, value);
			}
		}
	}

}
