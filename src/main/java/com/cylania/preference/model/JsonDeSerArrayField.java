/*
 * Preference field holding a list of objects, stored as a single JSON array string. When writing,
 * each item is serialized into a nested object of a JSON array. When reading, the array is parsed
 * and each element is filled into a new instance from the supplier. Both directions use the same
 * DeSer, so that DeSer must read back what it writes.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.net.JsonResponseConverter;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import tasty.common.util.StringUtil;
import tasty.deser.DeSer;

public class JsonDeSerArrayField<T> extends BaseField<List<T>>
{
	private final Class<T> clazz;
	private final JsonResponseConverter jsonResponseConverter;
	private final JsonBuilderFactory jsonBuilderFactory;
	private final Supplier<T> instanceSupplier;
	private final DeSer<T, JsonObjectBuilder, SourceHelper> deser;

	public JsonDeSerArrayField(NestedField parentField, Key property, Class<T> clazz, JsonResponseConverter jsonResponseConverter, JsonBuilderFactory jsonBuilderFactory, T[] defaultValue, Supplier<T> instanceSupplier, DeSer<T, JsonObjectBuilder, SourceHelper> deser) {
		// Arrays.asList wraps the given array as the default list, so the default is backed by
		// that array.
		super(parentField, property, Arrays.asList(defaultValue));
		this.clazz = clazz;
		this.jsonResponseConverter = jsonResponseConverter;
		this.jsonBuilderFactory = jsonBuilderFactory;
		this.instanceSupplier = instanceSupplier;
		this.deser = deser;
	}

	@Override
	public void setValue(List<T> value)
	{
		// Stores a copy so that callers cannot change the held list directly.
		super.setValue(null == value ? null : new ArrayList<>(value));
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		List<T> value = getValue();

		// An empty list is written the same way as null, so on reading it back the field gets its
		// default, e.g. a two-item default returns after an empty list is saved.
		if (null == value || value.isEmpty()) {
			builder.putString(path, null);
		} else {
			JsonArrayBuilder arrayBuilder = jsonBuilderFactory.createArray();
			for (T item : value) {
				JsonObjectBuilder itemBuilder = arrayBuilder.addNestedObject();
				deser.serialize(item, itemBuilder);
			}

			builder.putString(path, arrayBuilder.toJson());
		}
	}

	@Override
	public void parseInitialState(OptionalSourceHelper sourceHelper)
	{
		// A missing or non-present string clears the value to null, which validation turns into
		// the default.
		String raw = sourceHelper.getString(getPropertyKey());

		if (!StringUtil.isPresent(raw)) {
			setValue(null);
			return;
		}

		SourceArrayHelper sourceArrayHelper = jsonResponseConverter.parseArray(raw);
		List<T> items = new ArrayList<>(sourceArrayHelper.length());

		for (int i=0; i<sourceArrayHelper.length(); i++) {
			SourceHelper helper = sourceArrayHelper.getChild(i);
			// Each element gets its own instance from the supplier, so parsed items never share
			// one object.
			T item = instanceSupplier.get();
			deser.parse(item, helper);
			items.add(item);
		}

		setValue(items);
	}
}
