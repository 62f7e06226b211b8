/*
 * Supplies OrderEntryBuilder objects. create always returns one shared factory from a holder
 * class, while get and newInstance construct a fresh OrderEntryBuilder on every call.
 */
package com.cylania.orderEntry.builder;

import dagger.internal.Factory;

public final class OrderEntryBuilder_Factory implements Factory<OrderEntryBuilder> {
  @Override
  public OrderEntryBuilder get() {
    return newInstance();
  }

  public static OrderEntryBuilder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OrderEntryBuilder newInstance() {
    return new OrderEntryBuilder();
  }

  /**
   * The JVM initialises INSTANCE when create first touches this holder class.
   */
  private static final class InstanceHolder {
    private static final OrderEntryBuilder_Factory INSTANCE = new OrderEntryBuilder_Factory();
  }
}
