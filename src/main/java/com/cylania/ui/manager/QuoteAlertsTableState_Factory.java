/*
 * Builds a new QuoteAlertsTableState each time get runs, with no inputs, and create always returns
 * one shared factory.
 */
package com.cylania.ui.manager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class QuoteAlertsTableState_Factory implements Factory<QuoteAlertsTableState> {
  @Override
  public QuoteAlertsTableState get() {
    // Each call yields a separate object, so callers never share state through this factory.
    return newInstance();
  }

  public static QuoteAlertsTableState_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static QuoteAlertsTableState newInstance() {
    return new QuoteAlertsTableState();
  }

  /**
   * The holder class builds the shared factory when create first reads it, and the JVM runs that
   * setup once.
   */
  private static final class InstanceHolder {
    private static final QuoteAlertsTableState_Factory INSTANCE = new QuoteAlertsTableState_Factory();
  }
}
