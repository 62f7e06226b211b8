/*
 * Connects OrderEntryViewPreferences to the session under the order-entry-view namespace:
 * createPreferences builds a preferences object bound to this plugin, and acceptPreferences stores
 * it on the AppSession passed in.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

/**
 * Dagger's Reusable scope lets the container share an instance without promising a single one.
 */
@Reusable
public class OrderEntryViewPreferencesPlugin extends AppSessionPreferencePlugin<OrderEntryViewPreferences> {

	public static final String NAMESPACE = "order-entry-view";
	
	@Inject
	public OrderEntryViewPreferencesPlugin(Supplier<AppSession> sessionSupplier) {
		super(sessionSupplier, NAMESPACE);
	}
	
	@Override
	public OrderEntryViewPreferences createPreferences(PreferenceUpdateState root) {
		return new OrderEntryViewPreferences(root, this);
	}

	@Override
	public void acceptPreferences(AppSession session, OrderEntryViewPreferences preferences) {
		session.setOrderEntryViewPreferences(preferences);
	}

}
