/*
 * Builds ActiveTraderUnderlyingEntryManager instances for Dagger from eight injected providers.
 * The constructor and create() only store the providers. Each get() asks every provider for its
 * current value and passes them to newInstance, which calls the manager's constructor with the
 * arguments in a fixed order. Since get() creates a manager on every call, no instance is kept
 * here.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.net.AppSession;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.ui.orderEntry.manager.OrderEntryLegHelper;
import com.cylania.util.AsyncTaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * dagger.internal.Factory extends javax.inject.Provider, so this class can be passed wherever a
 * Provider of the manager is expected.
 */
public final class ActiveTraderUnderlyingEntryManager_Factory implements Factory<ActiveTraderUnderlyingEntryManager> {
  /**
   * Providers are stored rather than resolved, so each dependency is looked up only when get()
   * runs, not when the factory is built.
   */
  private final Provider<QuoteService> quoteServiceProvider;

  private final Provider<SelectedSecurityManager> selectedSecurityManagerProvider;

  private final Provider<TradeSession> tradeSessionProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<OrderEntryService> orderEntryServiceProvider;

  private final Provider<AsyncTaskService> asyncTaskServiceProvider;

  private final Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider;

  private final Provider<OrderEntryLegHelper> orderEntryLegHelperProvider;

  /**
   * Stores the eight providers as given; nothing is resolved or checked until get().
   */
  public ActiveTraderUnderlyingEntryManager_Factory(
      Provider<QuoteService> quoteServiceProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<AppSession> appSessionProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider) {
    this.quoteServiceProvider = quoteServiceProvider;
    this.selectedSecurityManagerProvider = selectedSecurityManagerProvider;
    this.tradeSessionProvider = tradeSessionProvider;
    this.appSessionProvider = appSessionProvider;
    this.orderEntryServiceProvider = orderEntryServiceProvider;
    this.asyncTaskServiceProvider = asyncTaskServiceProvider;
    this.futuresContractHelperProvider = futuresContractHelperProvider;
    this.orderEntryLegHelperProvider = orderEntryLegHelperProvider;
  }

  /**
   * Resolves every provider in the constructor's parameter order and builds a new manager; two
   * calls give two separate managers.
   */
  @Override
  public ActiveTraderUnderlyingEntryManager get() {
    return newInstance(
        quoteServiceProvider.get(),
        selectedSecurityManagerProvider.get(),
        tradeSessionProvider.get(),
        appSessionProvider.get(),
        orderEntryServiceProvider.get(),
        asyncTaskServiceProvider.get(),
        futuresContractHelperProvider.get(),
        orderEntryLegHelperProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor, for callers that build the factory
   * from providers.
   */
  public static ActiveTraderUnderlyingEntryManager_Factory create(
      Provider<QuoteService> quoteServiceProvider,
      Provider<SelectedSecurityManager> selectedSecurityManagerProvider,
      Provider<TradeSession> tradeSessionProvider,
      Provider<AppSession> appSessionProvider,
      Provider<OrderEntryService> orderEntryServiceProvider,
      Provider<AsyncTaskService> asyncTaskServiceProvider,
      Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider,
      Provider<OrderEntryLegHelper> orderEntryLegHelperProvider) {
    return new ActiveTraderUnderlyingEntryManager_Factory(
        quoteServiceProvider,
        selectedSecurityManagerProvider,
        tradeSessionProvider,
        appSessionProvider,
        orderEntryServiceProvider,
        asyncTaskServiceProvider,
        futuresContractHelperProvider,
        orderEntryLegHelperProvider);
  }

  /**
   * Builds a manager straight from dependencies already resolved, without providers; the argument
   * order must match the manager's constructor.
   */
  public static ActiveTraderUnderlyingEntryManager newInstance(
      QuoteService quoteService,
      SelectedSecurityManager selectedSecurityManager,
      TradeSession tradeSession,
      AppSession appSession,
      OrderEntryService orderEntryService,
      AsyncTaskService asyncTaskService,
      FuturesContractHelper.Wrapped futuresContractHelper,
      OrderEntryLegHelper orderEntryLegHelper) {
    return new ActiveTraderUnderlyingEntryManager(
        quoteService,
        selectedSecurityManager,
        tradeSession,
        appSession,
        orderEntryService,
        asyncTaskService,
        futuresContractHelper,
        orderEntryLegHelper);
  }
}
