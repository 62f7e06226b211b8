/*
 * Binds ActiveTraderPreferences to the "active-trader" namespace of the app session: it builds the
 * preferences object on a given update state and hands the result to the session.
 */
package com.cylania.preference.trading;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

/**
 * Dagger's Reusable scope allows an instance to be reused but does not promise a single one.
 */
@Reusable
public class ActiveTraderPreferencesPlugin extends AppSessionPreferencePlugin<ActiveTraderPreferences> {
    public static final String NAMESPACE = "active-trader";

    @Inject
    public ActiveTraderPreferencesPlugin(final Supplier<AppSession> appSessionSupplier) {
        super(appSessionSupplier, NAMESPACE);
    }

    @Override
    public ActiveTraderPreferences createPreferences(final PreferenceUpdateState root) {
        return new ActiveTraderPreferences(root, this);
    }

    @Override
    public void acceptPreferences(final AppSession appSession, final ActiveTraderPreferences preferences) {
        appSession.setActiveTraderPreferences(preferences);
    }
}
