/*
 * Dagger module that feeds five preference namespace plugins into the shared Set of
 * PreferenceNamespacePlugin; Dagger builds each plugin, this module wraps them in one set, and
 * @ElementsIntoSet merges that set's elements with any other contributions to the same binding.
 */
package com.cylania.ui.config;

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

/**
 * The provider is static, so Dagger can call it without creating this module.
 */
@Module
public class CommonAppsPreferencesModule {
    /**
     * Contributes the preference namespace plugins to the set binding
     */
    @Provides
    @Reusable
    @ElementsIntoSet
    public static Set<PreferenceNamespacePlugin> providePreferenceNamespacePlugins(
            final CommonAppsPreferencesPlugin common,
            final ActivityPreferencesPlugin activity,
            final OrderEntryViewPreferencesPlugin orderEntryView,
            final TradingPreferencesPlugin trading,
            final AccountPreferencesPlugin account) {
        // Argument order differs from parameter order, which has no effect on which plugins join
        // the binding.
        return ImmutableSet.of(new PreferenceNamespacePlugin[]{common, account, orderEntryView, trading, activity});
    }


}
