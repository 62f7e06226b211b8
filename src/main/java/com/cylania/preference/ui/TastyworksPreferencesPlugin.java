/*
 * Connects TastyworksPreferences to an app session under the fixed "tastyworks" namespace. The
 * plugin builds the preferences object from the root update state and hands the finished object to
 * the session through setTastyworksPreferences. Dagger's Reusable scope lets the injector share an
 * instance without promising a single one.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

@Reusable
public class TastyworksPreferencesPlugin extends AppSessionPreferencePlugin<TastyworksPreferences> {
    public static final String NAMESPACE = "tastyworks";

    @Inject
    public TastyworksPreferencesPlugin(Supplier<AppSession> sessionSupplier) {
        super(sessionSupplier, NAMESPACE);
    }

    @Override
    public TastyworksPreferences createPreferences(PreferenceUpdateState root) {
        // Passes this plugin in, so the preferences object can reach the plugin that created it.
        return new TastyworksPreferences(root, this);
    }

    @Override
    public void acceptPreferences(AppSession session, TastyworksPreferences preferences) {
        session.setTastyworksPreferences(preferences);
    }
}
