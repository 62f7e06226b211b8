/*
 * Dagger factory for OrderEntryBuildHelper that stores one provider per constructor dependency. On
 * each get it asks every provider for a value and passes them to the constructor in the order
 * loading state, preference helper, builder, option chain state.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.orderEntry.builder.OrderEntryBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderEntryBuildHelper_Factory implements Factory<OrderEntryBuildHelper> {
  private final Provider<OrderEntryLoadingState> loadingStateProvider;

  private final Provider<OrderEntryPreferenceHelper> preferenceHelperProvider;

  private final Provider<OrderEntryBuilder> orderEntryBuilderProvider;

  private final Provider<OrderEntryOptionChainState> optionChainStateProvider;

  public OrderEntryBuildHelper_Factory(Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<OrderEntryPreferenceHelper> preferenceHelperProvider,
      Provider<OrderEntryBuilder> orderEntryBuilderProvider,
      Provider<OrderEntryOptionChainState> optionChainStateProvider) {
    this.loadingStateProvider = loadingStateProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.orderEntryBuilderProvider = orderEntryBuilderProvider;
    this.optionChainStateProvider = optionChainStateProvider;
  }

  @Override
  public OrderEntryBuildHelper get() {
    // A new helper is constructed on each call; any reuse is left to whatever holds this factory.
    return newInstance(loadingStateProvider.get(), preferenceHelperProvider.get(), orderEntryBuilderProvider.get(), optionChainStateProvider.get());
  }

  /**
   * Static creator that only wraps the four providers; nothing is resolved until get is called.
   */
  public static OrderEntryBuildHelper_Factory create(Provider<OrderEntryLoadingState> loadingStateProvider,
      Provider<OrderEntryPreferenceHelper> preferenceHelperProvider,
      Provider<OrderEntryBuilder> orderEntryBuilderProvider,
      Provider<OrderEntryOptionChainState> optionChainStateProvider) {
    return new OrderEntryBuildHelper_Factory(loadingStateProvider, preferenceHelperProvider, orderEntryBuilderProvider, optionChainStateProvider);
  }

  /**
   * Builds a helper straight from ready instances, without going through the providers.
   */
  public static OrderEntryBuildHelper newInstance(OrderEntryLoadingState loadingState, OrderEntryPreferenceHelper preferenceHelper, OrderEntryBuilder orderEntryBuilder, OrderEntryOptionChainState optionChainState) {
    return new OrderEntryBuildHelper(loadingState, preferenceHelper, orderEntryBuilder, optionChainState);
  }
}
