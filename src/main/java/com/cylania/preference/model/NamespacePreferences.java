/*
 * Top-level preference group named by the plugin's namespace key. It sits directly under the root
 * path and is not registered with any parent.
 */
package com.cylania.preference.model;

import com.cylania.preference.PreferenceNamespacePlugin;

public abstract class NamespacePreferences extends BaseNestedPreference
{
	protected NamespacePreferences(PreferenceUpdateState updateState, PreferenceNamespacePlugin plugin)
	{
		super(updateState, Path.ROOT, plugin.getNamespaceKey());
	}
}
