/*
 * Supplies FeatureFlagManager to Dagger without any dependencies. Because of that, create returns
 * one shared factory, while get still builds a new manager on every call.
 */
package com.cylania.permission;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class FeatureFlagManager_Factory implements Factory<FeatureFlagManager> {
  @Override
  public FeatureFlagManager get() {
    return newInstance();
  }

  public static FeatureFlagManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FeatureFlagManager newInstance() {
    return new FeatureFlagManager();
  }

  /**
   * The holder class delays creating INSTANCE until create is first called, and the JVM's class
   * initialization rules make that creation happen only once.
   */
  private static final class InstanceHolder {
    private static final FeatureFlagManager_Factory INSTANCE = new FeatureFlagManager_Factory();
  }
}
