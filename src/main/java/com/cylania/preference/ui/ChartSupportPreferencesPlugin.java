/*
 * Connects chart-support preferences to the app session. It registers under the "chart-support"
 * namespace, builds a ChartSupportPreferences from an update state, and passes finished
 * preferences to setChartSupportPreferences.
 */
package com.cylania.preference.ui;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

@Reusable
public class ChartSupportPreferencesPlugin extends AppSessionPreferencePlugin<ChartSupportPreferences> {

    /**
     * Namespace name handed to the base plugin along with the session supplier.
     */
    public static final String NAMESPACE = "chart-support";

    @Inject
    public ChartSupportPreferencesPlugin(Supplier<AppSession> sessionSupplier) {
        super(sessionSupplier, NAMESPACE);
    }

    @Override
    public ChartSupportPreferences createPreferences(PreferenceUpdateState state) {
        return new ChartSupportPreferences(state, this);
    }

    @Override
    public void acceptPreferences(AppSession session, ChartSupportPreferences preferences) {
        session.setChartSupportPreferences(preferences);
    }
}
