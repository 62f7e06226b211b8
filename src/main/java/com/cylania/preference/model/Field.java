/*
 * Contract shared by every preference field: a value can be read and set, the value is available
 * as an observable property, and the field writes its state to a builder.
 */
package com.cylania.preference.model;

import com.cylania.boule.BouleProperty;
import com.cylania.preference.deser.OptionalSourceBuilder;

import jsinterop.annotations.JsMethod;

public interface Field<T> extends Pathable
{
	@JsMethod
	T getValue();

	@JsMethod
	void setValue(T value);

	@JsMethod
	BouleProperty<T> valueProperty();

	/**
	 * Not exported to JavaScript, unlike the value accessors.
	 */
	void serializeState(OptionalSourceBuilder builder);
}
