/*
 * Connects activity preferences to the app session. It registers under the "activity" namespace,
 * builds an ActivityPreferences from an update state, and gives finished preferences to the
 * session through setActivityPreferences.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

@Reusable
public class ActivityPreferencesPlugin extends AppSessionPreferencePlugin<ActivityPreferences> {

    /**
     * Namespace name handed to the base plugin along with the session supplier.
     */
    public static final String NAMESPACE = "activity";

    @Inject
    public ActivityPreferencesPlugin(Supplier<AppSession> sessionSupplier) {
        super(sessionSupplier, NAMESPACE);
    }

    @Override
    public ActivityPreferences createPreferences(PreferenceUpdateState state) {
        return new ActivityPreferences(state, this);
    }

    @Override
    public void acceptPreferences(AppSession session, ActivityPreferences preferences) {
        session.setActivityPreferences(preferences);
    }
}
