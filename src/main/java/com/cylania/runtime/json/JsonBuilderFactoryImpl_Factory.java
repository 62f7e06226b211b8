/*
 * Supplies JsonBuilderFactoryImpl instances to Dagger; create always returns the one shared
 * factory, while get builds a new JsonBuilderFactoryImpl on every call.
 */
package com.cylania.runtime.json;

import dagger.internal.Factory;

public final class JsonBuilderFactoryImpl_Factory implements Factory<JsonBuilderFactoryImpl> {
  @Override
  public JsonBuilderFactoryImpl get() {
    return newInstance();
  }

  public static JsonBuilderFactoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static JsonBuilderFactoryImpl newInstance() {
    return new JsonBuilderFactoryImpl();
  }

  /**
   * The holder class defers building INSTANCE until create first touches it.
   */
  private static final class InstanceHolder {
    private static final JsonBuilderFactoryImpl_Factory INSTANCE = new JsonBuilderFactoryImpl_Factory();
  }
}
