/*
 * Supplies OrderEntryPreferenceHelper through Dagger's Factory interface by resolving the app
 * session provider on each get() and passing the result to the helper's constructor. create builds
 * the factory from a provider, and newInstance builds the helper from a session the caller already
 * holds.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryPreferenceHelper_Factory implements Factory<OrderEntryPreferenceHelper> {
  private final Provider<AppSession> appSessionProvider;

  public OrderEntryPreferenceHelper_Factory(Provider<AppSession> appSessionProvider) {
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public OrderEntryPreferenceHelper get() {
    // A new helper is built on every call; nothing here caches it.
    return newInstance(appSessionProvider.get());
  }

  public static OrderEntryPreferenceHelper_Factory create(Provider<AppSession> appSessionProvider) {
    return new OrderEntryPreferenceHelper_Factory(appSessionProvider);
  }

  public static OrderEntryPreferenceHelper newInstance(AppSession appSession) {
    return new OrderEntryPreferenceHelper(appSession);
  }
}
