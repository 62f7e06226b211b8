/*
 * Creates the pairs-trading preferences under the "pairs-trading" namespace and hands them to the
 * app session. The plugin keeps the JSON converter and builder factory only to pass them to each
 * PairsTradingPreferences it builds.
 */
package com.cylania.preference.trading;

import com.cylania.json.JsonBuilderFactory;
import com.cylania.net.AppSession;
import com.cylania.net.JsonResponseConverter;
import com.cylania.preference.AppSessionPreferencePlugin;
import com.cylania.preference.model.PreferenceUpdateState;

import dagger.Reusable;

import java.util.function.Supplier;

import javax.inject.Inject;

/**
 * Dagger's Reusable scope lets the injector reuse one instance but does not promise a single one.
 */
@Reusable
public class PairsTradingPreferencesPlugin extends AppSessionPreferencePlugin<PairsTradingPreferences> {

  public static final String NAMESPACE = "pairs-trading";

  private final JsonResponseConverter jsonResponseConverter;
  private final JsonBuilderFactory jsonBuilderFactory;

  @Inject
  public PairsTradingPreferencesPlugin(
          Supplier<AppSession> appSessionSupplier,
          JsonResponseConverter jsonResponseConverter,
          JsonBuilderFactory jsonBuilderFactory)
  {
    super(appSessionSupplier, NAMESPACE);
    this.jsonResponseConverter = jsonResponseConverter;
    this.jsonBuilderFactory = jsonBuilderFactory;
  }

  @Override
  public PairsTradingPreferences createPreferences(PreferenceUpdateState root) {
    return new PairsTradingPreferences(root, this, jsonResponseConverter, jsonBuilderFactory);
  }

  /**
   * Stores the preferences on the given session, which is how they become reachable from there.
   */
  @Override
  public void acceptPreferences(AppSession appSession, PairsTradingPreferences preferences) {
    appSession.setPairsTradingPreferences(preferences);
  }
}
