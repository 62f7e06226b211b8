/*
 * Ties SoundPreferences to the session under the sound namespace: createPreferences builds
 * preferences owned by this plugin, and acceptPreferences places them on the given AppSession.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

/**
 * Dagger's Reusable scope allows an instance to be shared without guaranteeing one.
 */
@Reusable
public class SoundPreferencesPlugin extends AppSessionPreferencePlugin<SoundPreferences> {

	public static final String NAMESPACE = "sound";
	
	@Inject
	public SoundPreferencesPlugin(Supplier<AppSession> sessionSupplier) {
		super(sessionSupplier, NAMESPACE);
	}
	
	@Override
	public SoundPreferences createPreferences(PreferenceUpdateState root) {
		return new SoundPreferences(root, this);
	}

	@Override
	public void acceptPreferences(AppSession session, SoundPreferences preferences) {
		session.setSoundPreferences(preferences);
	}

}
