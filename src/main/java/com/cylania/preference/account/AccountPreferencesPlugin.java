/*
 * Connects the "account" namespace to the session-based preference machinery. It registers under
 * that namespace and builds AccountPreferences tied to the given update root and to this plugin.
 * It then hands the finished preferences to the session through setAccountPreferences.
 */
package com.cylania.preference.account;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

@Reusable
public class AccountPreferencesPlugin extends AppSessionPreferencePlugin<AccountPreferences> {

	/**
	 * Passed to the base class as this plugin's namespace name.
	 */
	public static final String NAMESPACE = "account";


	@Inject
	public AccountPreferencesPlugin(Supplier<AppSession> appSessionSupplier) {

		super(appSessionSupplier, NAMESPACE);
	}


	@Override
	public AccountPreferences createPreferences(PreferenceUpdateState root) {

		return new AccountPreferences(root, this);
	}

	@Override
	public void acceptPreferences(AppSession appSession, AccountPreferences preferences) {

		appSession.setAccountPreferences(preferences);
	}

}
