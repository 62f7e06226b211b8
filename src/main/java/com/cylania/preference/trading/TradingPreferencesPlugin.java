/*
 * Creates the general trading preferences under the "trading" namespace and hands each set to the
 * app session through setTradingPreferences.
 */
package com.cylania.preference.trading;

import com.cylania.net.AppSession;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

@Reusable
public class TradingPreferencesPlugin extends AppSessionPreferencePlugin<TradingPreferences> {

  public static final String NAMESPACE = "trading";

  @Inject
  public TradingPreferencesPlugin(
          Supplier<AppSession> appSessionSupplier)
  {
    super(appSessionSupplier, NAMESPACE);
  }

  /**
   * Passes itself along with the root update state, and needs no JSON helpers because none of
   * these fields takes them.
   */
  @Override
  public TradingPreferences createPreferences(PreferenceUpdateState root) {
    return new TradingPreferences(root, this);
  }

  @Override
  public void acceptPreferences(AppSession appSession, TradingPreferences preferences) {
    appSession.setTradingPreferences(preferences);
  }

}
