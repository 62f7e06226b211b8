/*
 * Supplies DurableJsonResponseConverterImpl instances to Dagger: create() hands out one shared
 * factory held in a lazily initialized holder class, while get() and newInstance() build a new
 * converter on every call.
 */
package com.cylania.runtime.net;

import dagger.internal.Factory;

public final class DurableJsonResponseConverterImpl_Factory implements Factory<DurableJsonResponseConverterImpl> {
  @Override
  public DurableJsonResponseConverterImpl get() {
    return newInstance();
  }

  public static DurableJsonResponseConverterImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DurableJsonResponseConverterImpl newInstance() {
    return new DurableJsonResponseConverterImpl();
  }

  private static final class InstanceHolder {
    private static final DurableJsonResponseConverterImpl_Factory INSTANCE = new DurableJsonResponseConverterImpl_Factory();
  }
}
