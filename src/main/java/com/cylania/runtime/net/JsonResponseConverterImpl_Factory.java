/*
 * Supplies JsonResponseConverterImpl to Dagger; the factory itself is a single shared instance
 * created lazily on first create(), but each get() or newInstance() call constructs a fresh
 * converter.
 */
package com.cylania.runtime.net;

import dagger.internal.Factory;

public final class JsonResponseConverterImpl_Factory implements Factory<JsonResponseConverterImpl> {
  @Override
  public JsonResponseConverterImpl get() {
    return newInstance();
  }

  public static JsonResponseConverterImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static JsonResponseConverterImpl newInstance() {
    return new JsonResponseConverterImpl();
  }

  private static final class InstanceHolder {
    private static final JsonResponseConverterImpl_Factory INSTANCE = new JsonResponseConverterImpl_Factory();
  }
}
