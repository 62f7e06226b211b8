/*
 * A keyed collection of watchlists built on ArrayProxyMap. The key accessor chosen at construction
 * decides how each entry's key is read and whether it may be written, and none of the constructors
 * supplies a creator.
 */
package com.cylania.model;

import com.cylania.util.ArrayProxyMap;
import com.cylania.util.StringKeyAccessor;

public class Watchlists extends ArrayProxyMap<String, Watchlist> {
	/**
	 * In read-only mode, keys come from the list's name, and any attempt to assign a key throws
	 * IllegalStateException.
	 */
	private static final StringKeyAccessor<Watchlist> READONLY_LISTS_KEY_ACCESSOR = new StringKeyAccessor<Watchlist>() {
		@Override
		public String get(Watchlist object) {
			return object.getName();
		}
		@Override
		public void set(Watchlist object, String value) {
			throw new IllegalStateException("Should not create read only watchlist");
		}
	};
	/**
	 * In the default mode, keys come from getKeyValue. Assigning a key renames the list unless the
	 * list reports itself read-only, in which case it throws.
	 */
	private static final StringKeyAccessor<Watchlist> KEY_ACCESSOR = new StringKeyAccessor<Watchlist>() {
		@Override
		public String get(Watchlist object) {
			return object.getKeyValue();
		}
		@Override
		public void set(Watchlist object, String value) {
			if (object.isReadOnly()) {
				throw new IllegalStateException("Should not create read only watchlist");
			} else {
				object.setName(value);
			}
		}
	};

	private String groupName;

	public Watchlists() {
		super(Watchlist.class, KEY_ACCESSOR, noCreator());
	}

	public Watchlists(int size) {
		super(Watchlist.class, size, KEY_ACCESSOR, noCreator());
	}

	/**
	 * Passing readOnlyLists as true selects the name-based accessor, which refuses every key
	 * write.
	 */
	public Watchlists(int size, boolean readOnlyLists) {
		super(Watchlist.class, size, readOnlyLists ? READONLY_LISTS_KEY_ACCESSOR : KEY_ACCESSOR, noCreator());
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
