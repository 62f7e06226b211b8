/*
 * Supplies DefaultInvalidSessionHandler objects for Dagger: create always returns one shared
 * factory, kept in a lazily loaded holder class, and each get builds a new handler through
 * newInstance.
 */
package com.cylania.net;

import dagger.internal.Factory;

public final class DefaultInvalidSessionHandler_Factory
    implements Factory<DefaultInvalidSessionHandler> {
  @Override
  public DefaultInvalidSessionHandler get() {
    return newInstance();
  }

  public static DefaultInvalidSessionHandler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultInvalidSessionHandler newInstance() {
    return new DefaultInvalidSessionHandler();
  }

  private static final class InstanceHolder {
    private static final DefaultInvalidSessionHandler_Factory INSTANCE =
        new DefaultInvalidSessionHandler_Factory();
  }
}
