/*
 * getPath places the item in the tree, and parseInitialState loads its starting value from the
 * fetched data.
 */
package com.cylania.preference.model;

import com.cylania.preference.deser.OptionalSourceHelper;

/**
 * Anything placed in the preference tree: it has a path and reads its initial state from the
 * fetched source.
 */
public interface Pathable
{
	Path getPath();

	void parseInitialState(OptionalSourceHelper sourceHelper);
}
