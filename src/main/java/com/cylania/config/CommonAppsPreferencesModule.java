/*
 * Dagger module that adds five preference namespace plugins to the multibound
 * Set<PreferenceNamespacePlugin>, so code that injects that set sees them together with any other
 * modules' contributions.
 */
package com.cylania.config;

import com.cylania.preference.PreferenceNamespacePlugin;
import com.cylania.preference.account.AccountPreferencesPlugin;
import com.cylania.preference.trading.TradingPreferencesPlugin;
import com.cylania.preference.ui.ActivityPreferencesPlugin;
import com.cylania.preference.ui.CommonAppsPreferencesPlugin;
import com.cylania.preference.ui.OrderEntryViewPreferencesPlugin;
import com.cylania.util.ImmutableSet;

import dagger.Module;
import dagger.Provides;
import dagger.Reusable;
import dagger.multibindings.ElementsIntoSet;

import java.util.Set;

@Module
public class CommonAppsPreferencesModule {
    @ElementsIntoSet
    @Provides
    @Reusable
    public static Set<PreferenceNamespacePlugin> providePreferenceNamespacePlugins(CommonAppsPreferencesPlugin common,
                                                                                   ActivityPreferencesPlugin activity,
                                                                                   OrderEntryViewPreferencesPlugin orderEntryView,
                                                                                   TradingPreferencesPlugin trading,
                                                                                   AccountPreferencesPlugin account) {
        return ImmutableSet.of(common, account, orderEntryView, trading, activity);
    }
}
