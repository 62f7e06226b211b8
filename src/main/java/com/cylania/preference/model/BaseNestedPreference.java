/*
 * A named group of preferences that forms one level of the path tree. Child fields and groups
 * register with it, and each name may be registered only once. Parsing descends into the source
 * subtree named after this group and passes it to each child in registration order. It also
 * implements Key through name(), so the group's name can serve as a key.
 */
package com.cylania.preference.model;

import com.cylania.boule.BouleObject;
import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseNestedPreference extends BouleObject implements NestedField, Key
{
	private final PreferenceUpdateState preferenceUpdateState;
	private final Path path;

	private final String name;
	private final List<Pathable> fields = new ArrayList<>();
	private final Set<String> fieldNames = new HashSet<>();

	/**
	 * Registers itself with the parent after the path is built, so the parent's duplicate-name
	 * check sees the final name.
	 */
	protected BaseNestedPreference(NestedField parent, String name) {
		this(parent.getUpdateState(), parent.getPath(), name);
		parent.register(this);
	}

	/**
	 * This constructor does not register with any parent; root namespaces and MapField entries use
	 * it.
	 */
	protected BaseNestedPreference(PreferenceUpdateState updateState, Path parentPath, String name) {
		this.preferenceUpdateState = updateState;
		this.path = new NestedPath(parentPath, name);
		this.name = name;
	}

	@Override
	public String name()
	{
		return this.name;
	}

	@Override
	public Path getPath()
	{
		return path;
	}

	@Override
	public PreferenceUpdateState getUpdateState()
	{
		return this.preferenceUpdateState;
	}

	@Override
	public void register(Pathable field)
	{
		String name = field.getPath().name();

		// A second field with the same last path segment throws, leaving the first registration in
		// place.
		if (this.fieldNames.contains(name)) {
			throw new IllegalStateException("Another field already has this name: " + name);
		}

		this.fieldNames.add(name);
		fields.add(field);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper sourceHelper)
	{
		// A missing source or a missing subtree for this group leaves every child's current value
		// untouched.
		if (null == sourceHelper) {
			return;
		}

		OptionalSourceHelper target = sourceHelper.getChild(name);
		if (null == target) {
			return;
		}

		for (Pathable field : fields) {
			field.parseInitialState(target);
		}
	}
}
