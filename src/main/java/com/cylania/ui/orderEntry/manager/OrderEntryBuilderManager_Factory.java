/*
 * Builds OrderEntryBuilderManager instances for Dagger from five providers, one for each
 * constructor dependency. create only stores the providers. get pulls a value from each provider
 * on every call and passes them to newInstance, which calls the constructor directly. The provider
 * order in the constructor, create, get and newInstance matches the OrderEntryBuilderManager
 * constructor's parameter order, and must be kept in step if that constructor changes.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.orderEntry.builder.OrderEntryBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryBuilderManager_Factory implements Factory<OrderEntryBuilderManager> {
  private final Provider<OrderEntryManager> orderEntryManagerProvider;

  private final Provider<OrderEntryBuilder> orderEntryBuilderProvider;

  private final Provider<OrderEntryLoadingState> loadingStateProvider;

  private final Provider<OrderEntryOptionChainState> optionChainStateProvider;

  private final Provider<OrderEntryPreferenceHelper> preferenceHelperProvider;

  public OrderEntryBuilderManager_Factory(
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<OrderEntryBuilder> orderEntryBuilderProvider,
      Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<OrderEntryOptionChainState> optionChainStateProvider,
      Provider<OrderEntryPreferenceHelper> preferenceHelperProvider) {
    this.orderEntryManagerProvider = orderEntryManagerProvider;
    this.orderEntryBuilderProvider = orderEntryBuilderProvider;
    this.loadingStateProvider = loadingStateProvider;
    this.optionChainStateProvider = optionChainStateProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  /**
   * Every call resolves all five providers and builds a new manager. Whether the dependencies are
   * shared depends on their own bindings, not on this method.
   */
  @Override
  public OrderEntryBuilderManager get() {
    return newInstance(
        orderEntryManagerProvider.get(),
        orderEntryBuilderProvider.get(),
        loadingStateProvider.get(),
        optionChainStateProvider.get(),
        preferenceHelperProvider.get());
  }

  /**
   * Static entry point for wiring. No provider is called here, so no dependency is resolved until
   * get runs.
   */
  public static OrderEntryBuilderManager_Factory create(
      Provider<OrderEntryManager> orderEntryManagerProvider,
      Provider<OrderEntryBuilder> orderEntryBuilderProvider,
      Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<OrderEntryOptionChainState> optionChainStateProvider,
      Provider<OrderEntryPreferenceHelper> preferenceHelperProvider) {
    return new OrderEntryBuilderManager_Factory(
        orderEntryManagerProvider,
        orderEntryBuilderProvider,
        loadingStateProvider,
        optionChainStateProvider,
        preferenceHelperProvider);
  }

  /**
   * Used by get, and by callers that already hold the dependency instances, skipping providers
   * entirely.
   */
  public static OrderEntryBuilderManager newInstance(OrderEntryManager orderEntryManager,
      OrderEntryBuilder orderEntryBuilder, OrderEntryLoadingState loadingState,
      OrderEntryOptionChainState optionChainState,
      OrderEntryPreferenceHelper preferenceHelper) {
    return new OrderEntryBuilderManager(orderEntryManager, orderEntryBuilder, loadingState, optionChainState, preferenceHelper);
  }
}
