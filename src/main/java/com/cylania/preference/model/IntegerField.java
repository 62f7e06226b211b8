/*
 * Integer preference field with helpers that convert to and from Quantity. It can also follow an
 * integer property.
 */
package com.cylania.preference.model;

import com.cylania.boule.BouleIntegerProperty;
import com.cylania.boule.Key;
import com.cylania.boule.TearDownable;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

import tasty.common.Quantity;

public class IntegerField extends BaseField<Integer>
{
	public IntegerField(NestedField parentField, Key property, Integer defaultValue) {
		super(parentField, property, defaultValue);
	}

	@Override
	public void parseInitialState(OptionalSourceHelper opt)
	{
		setValue(opt.getInteger(getPropertyKey()));
	}

	@Override
	public void serializeState(OptionalSourceBuilder builder)
	{
		builder.putInt(path, getValue());
	}

	/**
	 * Passes the boxed value straight to Quantity.from, which may receive null if the stored value
	 * is null.
	 */
	public Quantity getValueAsQuantity() {
		return Quantity.from(getValue());
	}

	public void setValueAsQuantity(Quantity quantity) {
		// The cast truncates toward zero, e.g. a quantity of 2.7 stores 2; a null quantity stores
		// null, which becomes the default.
		setValue(null == quantity ? null : (int) quantity.toDouble());
	}

	public TearDownable bind(BouleIntegerProperty source) {
		return source.addIntegerListener(this::setValue);
	}
}
