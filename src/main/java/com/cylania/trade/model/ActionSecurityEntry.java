/*
 * Derives an entry's cost side, position type and position effect from its abstract action, so
 * subclasses supply only getAction.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsProperty;

public abstract class ActionSecurityEntry extends SecurityEntry {
	@JsProperty
	public abstract Action getAction();

	@Override
	public CostEffect getCostEffect() {
		Action action = getAction();
		// A missing action falls back to neutral values: no cost, neither credit nor debit, and
		// unknown type and effect.
		return null == action ? CostEffect.NO_COST : action.getCostEffect();
	}

	@Override
	public boolean isCredit() {
		Action action = getAction();
		return null == action ? false : action.isCredit();
	}

	@Override
	public boolean isDebit() {
		Action action = getAction();
		return null == action ? false : action.isDebit();
	}

	@Override
	@JsProperty
	public PositionType getPositionType() {
		Action action = getAction();
		return null == action ? PositionType.UNKNOWN : action.getPositionType();
	}

	@Override
	public PositionEffect getPositionEffect() {
		Action action = getAction();
		return null == action ? PositionEffect.UNKNOWN : action.getPositionEffect();
	}
}
