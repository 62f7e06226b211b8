/*
 * Supplies ExtrinsicValueService instances to Dagger. create always returns one shared factory,
 * held in a nested class initialised on first use, while get and newInstance each build a new
 * service.
 */
package com.cylania.pricing;

import dagger.internal.Factory;

public final class ExtrinsicValueService_Factory implements Factory<ExtrinsicValueService> {
  @Override
  public ExtrinsicValueService get() {
    return newInstance();
  }

  public static ExtrinsicValueService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExtrinsicValueService newInstance() {
    return new ExtrinsicValueService();
  }

  private static final class InstanceHolder {
    private static final ExtrinsicValueService_Factory INSTANCE = new ExtrinsicValueService_Factory();
  }
}
