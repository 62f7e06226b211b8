/*
 * Dagger-generated provider for the registry. get and newInstance build a new registry on every
 * call, with no scope caching. create hands out one shared factory kept in a nested holder class,
 * which is initialized only when first accessed.
 */
package com.cylania.dx.net.eventSchema;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DxEventSchemaRegistry_Factory implements Factory<DxEventSchemaRegistry> {
  @Override
  public DxEventSchemaRegistry get() {
    return newInstance();
  }

  public static DxEventSchemaRegistry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DxEventSchemaRegistry newInstance() {
    return new DxEventSchemaRegistry();
  }

  private static final class InstanceHolder {
    private static final DxEventSchemaRegistry_Factory INSTANCE = new DxEventSchemaRegistry_Factory();
  }
}
