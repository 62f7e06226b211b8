/*
 * Declares the Dagger component that assembles the app's objects from AppModule,
 * OkHttpClientModule and CommonAppsPreferencesModule; Dagger generates DaggerAppComponent and its
 * builder from it. A caller passes the server-backed services into the nested Builder, calls
 * build(), then reads managers and services through the accessor methods. Since the component is
 * @Singleton, each @Singleton binding is created once per component instance and its accessor
 * always returns that object. An instance handed in through @BindsInstance is returned as given by
 * any accessor for its type.
 */
package com.cylania.config;

import com.cylania.dx.model.ChartState;
import com.cylania.dx.net.DXFeedStreamer;
import com.cylania.dx.net.DxFeedNativeStreamer;
import com.cylania.marketmetrics.MarketMetricsStreamer;
import com.cylania.marketmetrics.MarketMetricsStreamerManager;
import com.cylania.net.AppSession;
import com.cylania.preference.PreferenceManager;
import com.cylania.preference.PreferenceService;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.service.EquitiesService;
import com.cylania.service.QuoteAlertService;
import com.cylania.service.QuoteService;
import com.cylania.service.QuoteSnapshotService;
import com.cylania.service.WatchlistService;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.service.BrokerDetails;
import com.cylania.trade.service.FuturesContractsService;
import com.cylania.trade.service.OptionChainService;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.ui.manager.AccountStatisticsUpdateManager;
import com.cylania.ui.manager.NestedWatchlistsManager;
import com.cylania.ui.manager.OptionStatisticsManager;
import com.cylania.ui.manager.OrderStatusesMonitor;
import com.cylania.ui.manager.QuoteAlertsManager;
import com.cylania.ui.manager.SelectedAccountsManager;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.ui.manager.WatchlistsManager;
import com.cylania.ui.net.QuoteAlertStreamer;
import com.cylania.ui.orderEntry.activetrader.ActiveTraderUnderlyingEntryManager;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;
import com.cylania.ui.orderEntry.manager.OrderEntryReadinessManager;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Creates the managers and services and joins them. The services backed by the brokerage server
 * are handed in through the builder. Every state lives on the run loop's thread, so callers touch
 * them from inside {@link IndependentRunLoop#execute(Runnable)}.
 */
@Singleton
@Component(modules = {AppModule.class, OkHttpClientModule.class, CommonAppsPreferencesModule.class})
public interface AppComponent {

    /**
     * A new order ticket; within it every getter hands back that ticket's own instance.
     */
    CommonOrderEntryConfig orderEntry();

    /**
     * The ticket that follows the globally selected symbol; every get() hands back the same one.
     * It is a provider because a method returning the ticket type would create a new ticket.
     */
    @Named("mainOrderEntry")
    Provider<CommonOrderEntryConfig> mainOrderEntry();

    // IndependentRunLoop and RunLoop requests both resolve to this one instance through AppModule.
    IndependentRunLoop runLoop();

    // AppModule's Supplier<AppSession> returns this same session on every get().
    AppSession appSession();

    // Returns the object passed to Builder.tradeSession.
    TradeSession tradeSession();

    PreferenceManager preferenceManager();

    // Built from the main ticket's loading state, so the first request also creates the main order
    // ticket.
    SelectedSecurityManager selectedSecurityManager();

    SelectedAccountsManager selectedAccountsManager();

    ActiveTraderUnderlyingEntryManager activeTraderUnderlyingEntryManager();

    AccountStatisticsUpdateManager accountStatisticsUpdateManager();

    OptionStatisticsManager optionStatisticsManager();

    WatchlistsManager watchlistsManager();

    NestedWatchlistsManager nestedWatchlistsManager();

    QuoteAlertsManager quoteAlertsManager();

    QuoteAlertStreamer quoteAlertStreamer();

    // Example requests this only to have it created; the call's result is discarded there.
    MarketMetricsStreamerManager marketMetricsStreamerManager();

    // Also creates the main ticket, follows each order entry it takes up, and checks trading
    // sessions through the two sessions managers.
    OrderEntryReadinessManager orderEntryReadinessManager();

    /**
     * The hub the account streamer reports order status changes to.
     */
    OrderStatusesMonitor orderStatusesMonitor();

    ChartState chartState();

    // Resolves to RunLoopDxQuoteService; creating it starts loading the futures contracts.
    QuoteService quoteService();

    // The streamer Example connects to its server and later closes, always through this accessor.
    DXFeedStreamer dxFeedStreamer();

    DxFeedNativeStreamer dxFeedNativeStreamer();

    // Every setter here is @BindsInstance and none is @Nullable, so Dagger's generated build()
    // throws IllegalStateException when any of them was left unset.
    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder tradeSession(TradeSession tradeSession);

        @BindsInstance
        Builder optionChainService(OptionChainService optionChainService);

        @BindsInstance
        Builder orderEntryService(OrderEntryService orderEntryService);

        @BindsInstance
        Builder brokerDetails(BrokerDetails brokerDetails);

        /**
         * The futures contracts loaded when the quote service is first created come from this
         * service.
         */
        @BindsInstance
        Builder futuresContractsService(FuturesContractsService futuresContractsService);

        /**
         * The user's own watchlists; the nested manager reads its personal lists from it too.
         */
        @BindsInstance
        Builder watchlistService(WatchlistService watchlistService);

        /**
         * The public, read-only watchlists that the nested manager shows apart from the user's.
         */
        @BindsInstance
        Builder publicWatchlistService(@Named("publicWatchlistService") WatchlistService publicWatchlistService);

        @BindsInstance
        Builder quoteAlertService(QuoteAlertService quoteAlertService);

        /**
         * The quoteAlertStreamer() accessor returns this same instance.
         */
        @BindsInstance
        Builder quoteAlertStreamer(QuoteAlertStreamer quoteAlertStreamer);

        /**
         * Handed in like the other services; no accessor on the component returns it directly.
         */
        @BindsInstance
        Builder equitiesService(EquitiesService equitiesService);

        @BindsInstance
        Builder marketMetricsStreamer(MarketMetricsStreamer marketMetricsStreamer);

        @BindsInstance
        Builder stockSnapshotService(QuoteSnapshotService<UnderlyingQuote> stockSnapshotService);

        /**
         * The preference manager loads and saves through this service; Example passes a
         * file-backed one.
         */
        @BindsInstance
        Builder preferenceService(PreferenceService preferenceService);

        AppComponent build();
    }
}
