/*
 * Holds the dashboard sort settings as a nested node named "dashboard" under the given parent. Two
 * typed fields, each registered on this node under an enum key, store the sort columns (default a
 * single "underlyingSymbol") and the sort direction (default ascending), and the getters and
 * setters only delegate to them.
 */
package com.cylania.preference.account;

import com.cylania.boule.Key;
import com.cylania.preference.model.BaseNestedPreference;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.NestedField;
import com.cylania.preference.model.StringArrayField;

public class AccountDashboardPreference extends BaseNestedPreference {


	public AccountDashboardPreference(NestedField parent) {

		super(parent, "dashboard");
	}


	/**
	 * Each field below is built with one of these constants as its key.
	 */
	public enum Property implements Key {
		sortProperties,
		sortAscending
	}

	private final StringArrayField sortProperties
			= new StringArrayField(this, Property.sortProperties, "underlyingSymbol");

	public String[] getSortProperties() { return sortProperties.getValue(); }

	public void setSortProperties(String ... values) { sortProperties.setValue(values); }


	private final BooleanField sortAscending = new BooleanField(this, Property.sortAscending, true);

	public boolean getSortAscending() { return sortAscending.getValue(); }

	public void setSortAscending(boolean flag) { sortAscending.setValue(flag); }

}
