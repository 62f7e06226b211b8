/*
 * Declares the write side of preference serialization, with one put method per value type. Each
 * method takes the field's Path, so an implementation decides how paths map onto the JSON layout.
 */
package com.cylania.preference.deser;

import com.cylania.json.JsonObjectBuilder;
import com.cylania.preference.model.Path;

import dagger.internal.GwtIncompatible;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

public interface OptionalSourceBuilder {

	void putString(Path key, String value);

	void putInt(Path key, Integer value);

	void putDouble(Path key, Double value);

	void putBoolean(Path key, Boolean value);

	void putDateTime(Path key, Date value);

	void putStrings(Path key, String[] strings);

	void putInts(Path key, Integer[] ints);

	/**
	 * GWT builds drop this method because of the annotation.
	 */
	@GwtIncompatible
	void putBytes(Path key, byte[] bytes);

	<T> void putModels(Path key, List<T> values, BiConsumer<JsonObjectBuilder, T> serializer);

}
