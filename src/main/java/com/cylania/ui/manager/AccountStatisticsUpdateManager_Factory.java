/*
 * Builds AccountStatisticsUpdateManager from one provider per constructor argument. The ten
 * providers are stored in fields by the constructor or by create(), and each get() reads all ten
 * once and passes the values, in constructor order, to newInstance, which calls the constructor.
 * Whether a provider returns a shared or a fresh object is up to that provider, not this class.
 */
package com.cylania.ui.manager;

import com.cylania.net.AppSession;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.position.PositionStatisticsUpdater;
import com.cylania.util.DoughLoggerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class AccountStatisticsUpdateManager_Factory
    implements Factory<AccountStatisticsUpdateManager>
{
    /**
     * The update manager asks this factory for its logger, passing its own class.
     */
    private final Provider<DoughLoggerFactory> doughLoggerFactoryProvider;

    /**
     * Supplies the component that fills the summaries and computes group statistics.
     */
    private final Provider<PositionStatisticsUpdater> positionStatisticsUpdaterProvider;

    /**
     * Read on every get() like the others, so whatever this provider returns is obtained before
     * the update manager is built.
     */
    private final Provider<AccountOrderStatisticsManager> accountOrderStatisticsManagerProvider;

    /**
     * The update manager reads account preferences from this session.
     */
    private final Provider<AppSession> appSessionProvider;

    /**
     * Used by each per-account quote map the update manager creates.
     */
    private final Provider<QuoteService> quoteServiceProvider;

    /**
     * Source of the accounts list the update manager observes and summarizes.
     */
    private final Provider<TradeSession> tradeSessionProvider;

    /**
     * Source of the included accounts, which feed the second summary pass.
     */
    private final Provider<SelectedAccountsManager> selectedAccountsManagerProvider;

    /**
     * The update manager's interval and scheduled job run on this loop.
     */
    private final Provider<RunLoop> runLoopProvider;

    /**
     * Passed through to every quote map and statistics call for futures handling.
     */
    private final Provider<FuturesContractHelper.Wrapped>
        futuresContractHelperProvider;

    /**
     * Supplies the beta quote that each statistics pass reads.
     */
    private final Provider<BetaQuoteManager> betaQuoteManagerProvider;

    /**
     * Stores the providers only; none is read until get() is called.
     */
    public AccountStatisticsUpdateManager_Factory(
        Provider<DoughLoggerFactory> doughLoggerFactoryProvider,
        Provider<PositionStatisticsUpdater> positionStatisticsUpdaterProvider,
        Provider<AccountOrderStatisticsManager>
            accountOrderStatisticsManagerProvider,
        Provider<AppSession> appSessionProvider,
        Provider<QuoteService> quoteServiceProvider,
        Provider<TradeSession> tradeSessionProvider,
        Provider<SelectedAccountsManager> selectedAccountsManagerProvider,
        Provider<RunLoop> runLoopProvider,
        Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider,
        Provider<BetaQuoteManager> betaQuoteManagerProvider)
    {
        this.doughLoggerFactoryProvider = doughLoggerFactoryProvider;
        this.positionStatisticsUpdaterProvider = positionStatisticsUpdaterProvider;
        this.accountOrderStatisticsManagerProvider = accountOrderStatisticsManagerProvider;
        this.appSessionProvider = appSessionProvider;
        this.quoteServiceProvider = quoteServiceProvider;
        this.tradeSessionProvider = tradeSessionProvider;
        this.selectedAccountsManagerProvider = selectedAccountsManagerProvider;
        this.runLoopProvider = runLoopProvider;
        this.futuresContractHelperProvider = futuresContractHelperProvider;
        this.betaQuoteManagerProvider = betaQuoteManagerProvider;
    }

    @Override
    public AccountStatisticsUpdateManager get()
    {
        // Java evaluates these arguments left to right, so the providers are read in this order,
        // from the logger factory to the beta quote manager, and any one that throws stops the
        // rest.
        return newInstance(
            doughLoggerFactoryProvider.get(),
            positionStatisticsUpdaterProvider.get(),
            accountOrderStatisticsManagerProvider.get(),
            appSessionProvider.get(),
            quoteServiceProvider.get(),
            tradeSessionProvider.get(),
            selectedAccountsManagerProvider.get(),
            runLoopProvider.get(),
            futuresContractHelperProvider.get(),
            betaQuoteManagerProvider.get());
    }

    /**
     * Static entry point equal to calling the constructor with the same ten providers.
     */
    public static AccountStatisticsUpdateManager_Factory create(
        Provider<DoughLoggerFactory> doughLoggerFactoryProvider,
        Provider<PositionStatisticsUpdater> positionStatisticsUpdaterProvider,
        Provider<AccountOrderStatisticsManager>
            accountOrderStatisticsManagerProvider,
        Provider<AppSession> appSessionProvider,
        Provider<QuoteService> quoteServiceProvider,
        Provider<TradeSession> tradeSessionProvider,
        Provider<SelectedAccountsManager> selectedAccountsManagerProvider,
        Provider<RunLoop> runLoopProvider,
        Provider<FuturesContractHelper.Wrapped> futuresContractHelperProvider,
        Provider<BetaQuoteManager> betaQuoteManagerProvider)
    {
        return new AccountStatisticsUpdateManager_Factory(
            doughLoggerFactoryProvider,
            positionStatisticsUpdaterProvider,
            accountOrderStatisticsManagerProvider,
            appSessionProvider,
            quoteServiceProvider,
            tradeSessionProvider,
            selectedAccountsManagerProvider,
            runLoopProvider,
            futuresContractHelperProvider,
            betaQuoteManagerProvider);
    }

    /**
     * Builds a manager directly from values the caller already holds; get() also goes through this
     * method.
     */
    public static AccountStatisticsUpdateManager newInstance(
        DoughLoggerFactory doughLoggerFactory,
        PositionStatisticsUpdater positionStatisticsUpdater,
        AccountOrderStatisticsManager accountOrderStatisticsManager,
        AppSession appSession,
        QuoteService quoteService,
        TradeSession tradeSession,
        SelectedAccountsManager selectedAccountsManager,
        RunLoop runLoop,
        FuturesContractHelper.Wrapped futuresContractHelper,
        BetaQuoteManager betaQuoteManager)
    {
        return new AccountStatisticsUpdateManager(
            doughLoggerFactory,
            positionStatisticsUpdater,
            accountOrderStatisticsManager,
            appSession,
            quoteService,
            tradeSession,
            selectedAccountsManager,
            runLoop,
            futuresContractHelper,
            betaQuoteManager);
    }
}
