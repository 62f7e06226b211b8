/*
 * Common base for single-value preference fields. It wraps the value in an observable property
 * whose changes are reported to the shared update state. It builds the field's path under its
 * parent and registers the field there. When the property validates or compares values, it calls
 * back into this class, so subclasses change those rules by overriding validate, isValuePresent
 * and isEqual.
 */
package com.cylania.preference.model;

import com.cylania.boule.BouleProperty;
import com.cylania.boule.Key;
import com.cylania.boule.TearDownable;

import java.util.Optional;

import jsinterop.annotations.JsProperty;

public abstract class BaseField<T> implements Field<T>
{
	private final BouleProperty<T> value;
	protected final PreferenceUpdateState preferenceUpdateState;
	protected final PropertyPath path;
	private final NestedField parentField;
	private final T defaultValue;

	public BaseField(NestedField parentField, final Key property, T defaultValue)
	{
		// The update state comes from the parent, so every field in one tree reports to the same
		// change tracker.
		this.preferenceUpdateState = parentField.getUpdateState();
		this.parentField = parentField;
		this.value = new BouleProperty<T>(parentField, property, defaultValue) {
			@Override
			protected T validate(T value)
			{
				return BaseField.this.validate(value);
			}

			@Override
			protected boolean isEquals(T current, T next)
			{
				// A current value that is absent never counts as equal, so replacing an absent
				// value is always treated as a change.
				return BaseField.this.isValuePresent(current) && BaseField.this.isEqual(current, next);
			}
		};
		// Each change of the property records this field as changed in the shared update state.
		this.value.addObserver(event -> preferenceUpdateState.addChange(this));
		this.defaultValue = defaultValue;
		this.path = new PropertyPath(parentField.getPath(), property);
		// register reads getPath().name(), so path must be assigned before this call.
		parentField.register(this);
	}

	/**
	 * Swaps an absent value (null unless a subclass redefines presence) for the default, e.g. a
	 * missing key parsed as null ends up as defaultValue.
	 */
	protected T validate(T value) {
		return isValuePresent(value) ? value : defaultValue;
	}

	protected Key getPropertyKey() {
		return value.getKey();
	}

	@Override
	public Path getPath()
	{
		return this.path;
	}

	@Override
	public T getValue()
	{
		return value.get();
	}

	@Override
	public BouleProperty<T> valueProperty()
	{
		return value;
	}

	@Override
	public void setValue(T value)
	{
		this.value.set(value);
	}

	/**
	 * An empty Optional falls back to getDefaultValue(), which a subclass may override to build a
	 * fresh default.
	 */
	void setValueOpt(Optional<T> optional) {
		setValue(optional.orElse(getDefaultValue()));
	}

	@JsProperty
	public T getDefaultValue() { return this.defaultValue; }

	public boolean isEqual(T left, T right) {
		if (left == right) {
			return true;
		}

		return left.equals(right);
	}

	public boolean isValuePresent(T value) {
		return null != value;
	}

	/**
	 * Pushes every value the source emits into this field through setValue and returns the handle
	 * from the source's listener registration.
	 */
	public TearDownable bind(BouleProperty<T> source) {
		return source.addSimpleListener(this::setValue);
	}
}
