/*
 * Connects common-apps preferences to the app session. It registers under the "common-apps"
 * namespace, builds a CommonAppsPreferences from an update state, and passes finished preferences
 * to setCommonAppsPreferences.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

@Reusable
public class CommonAppsPreferencesPlugin extends AppSessionPreferencePlugin<CommonAppsPreferences> {

    /**
     * Namespace name handed to the base plugin along with the session supplier.
     */
    public static final String NAMESPACE = "common-apps";

    @Inject
    public CommonAppsPreferencesPlugin(Supplier<AppSession> sessionSupplier) {
        super(sessionSupplier, NAMESPACE);
    }

    @Override
    public CommonAppsPreferences createPreferences(PreferenceUpdateState state) {
        return new CommonAppsPreferences(state, this);
    }

    @Override
    public void acceptPreferences(AppSession session, CommonAppsPreferences preferences) {
        session.setCommonAppsPreferences(preferences);
    }
}
