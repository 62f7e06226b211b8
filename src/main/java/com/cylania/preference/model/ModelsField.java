/*
 * Preference field holding a list of models. It parses them with a supplied function and writes
 * them with a supplied serializer through the source's model helpers. Its default comes from a
 * supplier, so each use gets a new list. Presence is decided by CollectionUtil, and every present
 * list is copied when it is validated.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.json.JsonObjectBuilder;
import com.cylania.mapping.SourceHelper;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import tasty.common.util.CollectionUtil;

public class ModelsField<T> extends BaseField<List<T>>
{
	private final Function<SourceHelper, T> parser;
	private final BiConsumer<JsonObjectBuilder, T> serializer;
	private final Supplier<List<T>> defaultValueSupplier;

	public ModelsField(NestedField parentField, Key property, Function<SourceHelper, T> parser, BiConsumer<JsonObjectBuilder, T> serializer) {
		// The default supplier builds a new empty ArrayList each time.
		this(parentField, property, parser, serializer, ArrayList::new);
	}

	public ModelsField(NestedField parentField, Key property, Function<SourceHelper, T> parser, BiConsumer<JsonObjectBuilder, T> serializer, Supplier<List<T>> defaultValueSupplier) {
		// The supplier is called once here for the stored default, and again whenever
		// getDefaultValue runs.
		super(parentField, property, defaultValueSupplier.get());
		this.parser = parser;
		this.serializer = serializer;
		this.defaultValueSupplier = defaultValueSupplier;
	}

	/**
	 * Returns a new list on every call, so callers that change a default list do not affect later
	 * defaults.
	 */
	@Override
	public List<T> getDefaultValue() {
		return defaultValueSupplier.get();
	}

	@Override
	public boolean isValuePresent(List<T> value)
	{
		return CollectionUtil.isPresent(value);
	}

	@Override
	protected List<T> validate(List<T> value) {
		// A present list is copied; anything CollectionUtil does not count as present is replaced
		// by a new default.
		return isValuePresent(value) ? new ArrayList<>(value) : getDefaultValue();
	}

	@Override
	public void parseInitialState(OptionalSourceHelper sourceHelper)
	{
		// If the source has no models under the key, the Optional is empty and the field takes a
		// new default.
		setValueOpt(sourceHelper.getModels(getPropertyKey(), parser));
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		builder.putModels(path, getValue(), serializer);
	}

	@Override
	public boolean isEqual(List<T> left, List<T> right)
	{
		// Always false, so the property's comparison treats every newly set list as different from
		// the current one.
		return false;
	}
}
