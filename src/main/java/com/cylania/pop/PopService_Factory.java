/*
 * Supplies PopService instances for dependency injection: create() returns one shared factory held
 * in a lazily loaded nested class, and each get() builds a new PopService.
 */
package com.cylania.pop;

import dagger.internal.Factory;

public final class PopService_Factory implements Factory<PopService> {
  @Override
  public PopService get() {
    return newInstance();
  }

  public static PopService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PopService newInstance() {
    return new PopService();
  }

  private static final class InstanceHolder {
    private static final PopService_Factory INSTANCE = new PopService_Factory();
  }
}
