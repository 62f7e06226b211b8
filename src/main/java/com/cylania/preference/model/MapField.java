/*
 * Preference field holding a keyed map of nested preference groups that are created when first
 * requested. Each entry is built by the Creator with the parent's update state and this field's
 * path, and it is not registered with any parent, so only this map tracks it. Parsing reads the
 * subtree named after this field and creates or reuses one entry per field name found there.
 */
package com.cylania.preference.model;

import com.cylania.boule.BouleProperty;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MapField<V extends BaseNestedPreference> implements Field<Map<String, V>>
{
	private final NestedField parent;
	private final Creator<V> creator;
	private final NestedPath path;

	/**
	 * Not final because setValue replaces the whole map.
	 */
	private Map<String, V> map = new HashMap<>();

	public MapField(NestedField parent, String name, Creator<V> creator) {
		this.parent = parent;
		this.creator = creator;
		this.path = new NestedPath(parent.getPath(), name);
		parent.register(this);
	}

	@Override
	public Map<String, V> getValue()
	{
		return map;
	}

	@Override
	public BouleProperty<Map<String, V>> valueProperty()
	{
		// The map is not observable, so callers must use getValue or getOrCreate.
		throw new UnsupportedOperationException("MapField doesn't support KVO");
	}

	@Override
	public void setValue(Map<String, V> value)
	{
		// Stores the given map itself, without copying it and without recording a change in the
		// update state.
		this.map = value;
	}

	@Override
	public Path getPath()
	{
		return path;
	}

	public V getOrCreate(String key) {
		// Dots are removed, so "a.b" and "ab" name the same entry; this keeps the dot path
		// delimiter out of entry names.
		String cleanKey = key.replace(".", "");
		V value = map.get(cleanKey);
		if (null == value) {
			value = creator.create(parent.getUpdateState(), path, cleanKey);
			map.put(cleanKey, value);
		}

		return value;
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		throw new UnsupportedOperationException("TODO");
	}

	@Override
	public void parseInitialState(OptionalSourceHelper sourceHelper)
	{
		OptionalSourceHelper child = sourceHelper.getChild(path.name());
		if (null == child) {
			return;
		}

		for (String symbol : child.getFieldNames()) {
			// Each entry then looks up its own subtree by its name inside child.
			V target = getOrCreate(symbol);
			target.parseInitialState(child);
		}
	}

	public interface Creator<V>
	{
		V create(PreferenceUpdateState updateState, Path parentPath, String name);
	}
}
