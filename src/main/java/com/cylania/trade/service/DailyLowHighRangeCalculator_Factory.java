/*
 * Dagger factory: the factory itself is a lazily created singleton through the holder class, but
 * every get builds a new calculator because it has no dependencies.
 */
package com.cylania.trade.service;

import dagger.internal.Factory;

public final class DailyLowHighRangeCalculator_Factory implements Factory<DailyLowHighRangeCalculator> {
  @Override
  public DailyLowHighRangeCalculator get() {
    return newInstance();
  }

  public static DailyLowHighRangeCalculator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DailyLowHighRangeCalculator newInstance() {
    return new DailyLowHighRangeCalculator();
  }

  private static final class InstanceHolder {
    private static final DailyLowHighRangeCalculator_Factory INSTANCE =
        new DailyLowHighRangeCalculator_Factory();
  }
}
