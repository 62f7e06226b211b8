/*
 * Supplies OrderEntryStatusMonitor to the Dagger graph from an OrderStatusesMonitor provider and a
 * RunLoop provider. It always uses the two-argument constructor, so monitors built here use
 * DEFAULT_DELAY.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.ui.manager.OrderStatusesMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class OrderEntryStatusMonitor_Factory
    implements Factory<OrderEntryStatusMonitor> {
  private final Provider<OrderStatusesMonitor> orderStatusesMonitorProvider;

  private final Provider<RunLoop> runLoopProvider;

  public OrderEntryStatusMonitor_Factory(
      Provider<OrderStatusesMonitor> orderStatusesMonitorProvider,
      Provider<RunLoop> runLoopProvider) {
    this.orderStatusesMonitorProvider = orderStatusesMonitorProvider;
    this.runLoopProvider = runLoopProvider;
  }

  @Override
  public OrderEntryStatusMonitor get() {
    // Resolves both providers on every call, so each call builds a new monitor that registers
    // another WORKING observer.
    return newInstance(
        orderStatusesMonitorProvider.get(),
        runLoopProvider.get());
  }

  public static OrderEntryStatusMonitor_Factory create(
      Provider<OrderStatusesMonitor> orderStatusesMonitorProvider,
      Provider<RunLoop> runLoopProvider) {
    return new OrderEntryStatusMonitor_Factory(
        orderStatusesMonitorProvider,
        runLoopProvider);
  }

  /**
   * Calls the injected constructor; a custom delay needs the three-argument constructor instead.
   */
  public static OrderEntryStatusMonitor newInstance(
      OrderStatusesMonitor orderStatusesMonitor, RunLoop runLoop) {
    return new OrderEntryStatusMonitor(orderStatusesMonitor, runLoop);
  }
}
