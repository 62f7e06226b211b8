/*
 * Builds AccountOrderStatisticsManager from providers of its trade session and async task service.
 * get() reads both providers and hands the values to the constructor, so each call yields a new
 * manager with its own session observers.
 */
package com.cylania.ui.manager;

import com.cylania.trade.model.TradeSession;
import com.cylania.util.AsyncTaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountOrderStatisticsManager_Factory
    implements Factory<AccountOrderStatisticsManager>
{
    private final Provider<TradeSession> tradeSessionProvider;

    private final Provider<AsyncTaskService> asyncTaskServiceProvider;

    public AccountOrderStatisticsManager_Factory(
        Provider<TradeSession> tradeSessionProvider,
        Provider<AsyncTaskService> asyncTaskServiceProvider)
    {
        this.tradeSessionProvider = tradeSessionProvider;
        this.asyncTaskServiceProvider = asyncTaskServiceProvider;
    }

    @Override
    public AccountOrderStatisticsManager get()
    {
        // Java evaluates the arguments left to right, so the trade session provider is read before
        // the task service provider.
        return newInstance(
            tradeSessionProvider.get(), asyncTaskServiceProvider.get());
    }

    public static AccountOrderStatisticsManager_Factory create(
        Provider<TradeSession> tradeSessionProvider,
        Provider<AsyncTaskService> asyncTaskServiceProvider)
    {
        return new AccountOrderStatisticsManager_Factory(
            tradeSessionProvider, asyncTaskServiceProvider);
    }

    /**
     * Lets callers that already hold both dependencies build a manager without providers.
     */
    public static AccountOrderStatisticsManager newInstance(
        TradeSession tradeSession, AsyncTaskService asyncTaskService)
    {
        return new AccountOrderStatisticsManager(tradeSession, asyncTaskService);
    }
}
