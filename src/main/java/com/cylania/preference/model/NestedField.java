/*
 * register is how a child joins this node; its children then share the state returned by
 * getUpdateState.
 */
package com.cylania.preference.model;

import com.cylania.boule.Bouleable;

/**
 * A node that holds child fields. It is the event source of its children's properties and shares
 * one update state with them.
 */
public interface NestedField extends Pathable, Bouleable
{
	PreferenceUpdateState getUpdateState();

	void register(Pathable field);
}
