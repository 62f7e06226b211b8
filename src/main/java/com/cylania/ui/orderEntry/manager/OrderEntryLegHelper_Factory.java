/*
 * Builds OrderEntryLegHelper instances for Dagger from a single AppSession provider. The provider
 * is resolved on each get call. create only stores the provider, and newInstance calls the
 * constructor with an instance already in hand.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryLegHelper_Factory implements Factory<OrderEntryLegHelper> {
  private final Provider<AppSession> appSessionProvider;

  public OrderEntryLegHelper_Factory(Provider<AppSession> appSessionProvider) {
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public OrderEntryLegHelper get() {
    return newInstance(appSessionProvider.get());
  }

  public static OrderEntryLegHelper_Factory create(Provider<AppSession> appSessionProvider) {
    return new OrderEntryLegHelper_Factory(appSessionProvider);
  }

  public static OrderEntryLegHelper newInstance(AppSession appSession) {
    return new OrderEntryLegHelper(appSession);
  }
}
