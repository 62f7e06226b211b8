/*
 * Dagger factory that creates SelectedSecurityManager instances from an order entry loading state
 * provider and a quote service provider. create stores the two providers, and get takes one value
 * from each on every call and passes them to newInstance, which runs the constructor. That
 * constructor subscribes the new manager to the loading state it receives, so every get adds one
 * more observer to whatever state the provider returns.
 */
package com.cylania.ui.manager;

import com.cylania.service.QuoteService;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectedSecurityManager_Factory implements Factory<SelectedSecurityManager> {
  private final Provider<OrderEntryLoadingState> orderEntryLoadingStateProvider;

  private final Provider<QuoteService> quoteServiceProvider;

  public SelectedSecurityManager_Factory(
      Provider<OrderEntryLoadingState> orderEntryLoadingStateProvider,
      Provider<QuoteService> quoteServiceProvider) {
    this.orderEntryLoadingStateProvider = orderEntryLoadingStateProvider;
    this.quoteServiceProvider = quoteServiceProvider;
  }

  @Override
  public SelectedSecurityManager get() {
    // A new manager is constructed on every call.
    return newInstance(orderEntryLoadingStateProvider.get(), quoteServiceProvider.get());
  }

  public static SelectedSecurityManager_Factory create(
      Provider<OrderEntryLoadingState> orderEntryLoadingStateProvider,
      Provider<QuoteService> quoteServiceProvider) {
    return new SelectedSecurityManager_Factory(orderEntryLoadingStateProvider, quoteServiceProvider);
  }

  public static SelectedSecurityManager newInstance(
      OrderEntryLoadingState orderEntryLoadingState, QuoteService quoteService) {
    return new SelectedSecurityManager(orderEntryLoadingState, quoteService);
  }
}
