/*
 * Supplies the Dagger bindings the rest of the graph asks for but does not construct itself.
 * @Provides methods build concrete objects; @Binds methods point an interface at an implementation
 * Dagger already knows how to make. Scoped bindings marked @Singleton are created once per
 * component and shared; unscoped ones are resolved again for each injection. Several providers
 * depend on each other: the main order ticket is taken from the component itself, and the selected
 * security manager and readiness manager are built on that ticket's loading state.
 */
package com.cylania.config;

import com.cylania.dx.net.DXFeedStreamer;
import com.cylania.dx.net.DxFeedNativeStreamer;
import com.cylania.dx.net.DxLinkStreamer;
import com.cylania.dx.service.CandleSeriesService;
import com.cylania.dx.service.DxCandleSeriesService;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.net.AppSession;
import com.cylania.net.DefaultHttpExceptionHandler;
import com.cylania.net.DefaultInvalidSessionHandler;
import com.cylania.net.HttpExceptionHandler;
import com.cylania.net.InvalidSessionHandler;
import com.cylania.net.JsonResponseConverter;
import com.cylania.net.WebSocketClientFactory;
import com.cylania.permission.EquitiesOvernightTradingSessionsManager;
import com.cylania.permission.OptionsTradingSessionsManager;
import com.cylania.preference.PreferenceNamespacePlugin;
import com.cylania.preference.trading.ActiveTraderPreferencesPlugin;
import com.cylania.preference.trading.PairsTradingPreferencesPlugin;
import com.cylania.preference.ui.ChartSupportPreferencesPlugin;
import com.cylania.preference.ui.SoundPreferencesPlugin;
import com.cylania.preference.ui.TastyworksPreferencesPlugin;
import com.cylania.runtime.dxfeed.DxFeedNativeQuoteStreamerImpl;
import com.cylania.runtime.json.JsonBuilderFactoryImpl;
import com.cylania.runtime.net.ConcurrentWebSocketClient;
import com.cylania.runtime.net.JsonResponseConverterImpl;
import com.cylania.runtime.net.OkHttpWebSocketClient;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.runtime.xml.XmlBuilderFactoryImpl;
import com.cylania.service.PlatformDetails;
import com.cylania.service.QuoteService;
import com.cylania.service.QuoteSnapshotService;
import com.cylania.service.UiStockSnapshotService;
import com.cylania.service.WatchlistService;
import com.cylania.tastylive.TastyliveStreamService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.dx.net.RunLoopDxQuoteService;
import com.cylania.ui.manager.OrderStatusesMonitor;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;
import com.cylania.ui.orderEntry.manager.OrderEntryManager;
import com.cylania.ui.orderEntry.manager.OrderEntryReadinessManager;
import com.cylania.util.AsyncTaskService;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.DummyLogger;
import com.cylania.util.ImmutableSet;
import com.cylania.xml.XmlBuilderFactory;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ElementsIntoSet;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import tasty.runloop.RunLoop;

/**
 * The bindings the tree leaves open: platform details, executors, a run loop that runs its tasks,
 * logging, the session, and the interfaces joined to the implementations the tree holds. The
 * services backed by the brokerage server are not here; the component's caller hands them in.
 */
@Module
public abstract class AppModule {

    /**
     * System property that points the live-video streams request at another host, for example
     * this machine.
     */
    public static final String STREAMS_URL_PROPERTY = "tastyliveStreamsUrl";

    /**
     * One PlatformDetails for the graph, taken from DummyModule's provider the first time it is
     * requested.
     */
    @Provides
    @Singleton
    static PlatformDetails providesPlatformDetails() {
        return DummyModule.providesPlatformDetails();
    }

    @Provides
    @Singleton
    static ScheduledExecutorService providesScheduledExecutorService() {
        // A single thread, so tasks submitted to it run one at a time in the order submitted.
        return Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Unscoped alias, but its input is a singleton, so every ExecutorService injection gets that
     * same one-thread executor.
     */
    @Binds
    abstract ExecutorService bindsExecutorService(ScheduledExecutorService input);

    /**
     * One run loop for the whole graph, on its own thread. Every state must be touched on it.
     */
    @Provides
    @Singleton
    static IndependentRunLoop providesIndependentRunLoop() {
        return new IndependentRunLoop();
    }

    /**
     * Points RunLoop at the singleton loop, so RunLoop and IndependentRunLoop injections share one
     * loop.
     */
    @Binds
    abstract RunLoop bindsRunLoop(IndependentRunLoop input);

    @Provides
    @Singleton
    static DoughLoggerFactory providesDoughLoggerFactory() {
        // Every logger in the graph comes from DummyLogger.FACTORY.
        return DummyLogger.FACTORY;
    }

    @Provides
    @Singleton
    static AsyncTaskService.ErrorListener providesAsyncErrorListener() {
        // Errors from async tasks go to AsyncTaskService.SYS_ERR.
        return AsyncTaskService.SYS_ERR;
    }

    @Provides
    @Singleton
    static AppSession providesAppSession() {
        return new AppSession();
    }

    @Provides
    @Singleton
    static Supplier<AppSession> providesAppSessionSupplier(AppSession appSession) {
        // The lambda captures the singleton session, so every get() returns that object and never
        // a new session.
        return () -> appSession;
    }

    /**
     * Unscoped: whether injections share an implementation object depends on the implementation's
     * own binding.
     */
    @Binds
    abstract InvalidSessionHandler bindsInvalidSessionHandler(DefaultInvalidSessionHandler input);

    @Binds
    abstract HttpExceptionHandler bindsHttpExceptionHandler(DefaultHttpExceptionHandler input);

    @Binds
    abstract JsonBuilderFactory bindsJsonBuilderFactory(JsonBuilderFactoryImpl input);

    @Binds
    abstract JsonResponseConverter bindsJsonResponseConverter(JsonResponseConverterImpl input);

    @Binds
    abstract XmlBuilderFactory bindsXmlBuilderFactory(XmlBuilderFactoryImpl input);

    /**
     * Each call gives a new OkHttp socket, wrapped so that its calls are serialized.
     */
    @Provides
    @Singleton
    static WebSocketClientFactory providesWebSocketClientFactory(OkHttpClient okHttpClient, ExecutorService executor, DoughLoggerFactory loggerFactory) {
        // The factory itself is a singleton, but each call builds a new client; all clients share
        // the one OkHttpClient, executor and logger factory.
        return () -> new ConcurrentWebSocketClient(new OkHttpWebSocketClient(okHttpClient, executor, loggerFactory));
    }

    /**
     * Scoped here, so every DXFeedStreamer request gets the same DxLinkStreamer.
     */
    @Binds
    @Singleton
    abstract DXFeedStreamer bindsDXFeedStreamer(DxLinkStreamer input);

    @Binds
    @Singleton
    abstract QuoteService bindsQuoteService(RunLoopDxQuoteService input);

    /**
     * The quote service maps continuous futures through the futures contracts service's
     * contracts, which start loading here.
     */
    @Provides
    @Singleton
    static RunLoopDxQuoteService providesRunLoopDxQuoteService(RunLoop runLoop,
                                                               @Named("stockSnapshotService") QuoteSnapshotService<UnderlyingQuote> stockSnapshotService,
                                                               DXFeedStreamer dxFeedStreamer,
                                                               FuturesContractHelper.Wrapped futuresContractHelper) {
        // load() runs before the service is built and, the provider being @Singleton, only once
        // per component.
        futuresContractHelper.load();
        return new RunLoopDxQuoteService(runLoop, stockSnapshotService, dxFeedStreamer, futuresContractHelper);
    }

    @Binds
    @Singleton
    @Named("stockSnapshotService")
    abstract QuoteSnapshotService<UnderlyingQuote> bindsStockSnapshotService(UiStockSnapshotService input);

    @Binds
    @Singleton
    abstract DxFeedNativeStreamer bindsDxFeedNativeStreamer(DxFeedNativeQuoteStreamerImpl input);

    /**
     * Unscoped, unlike most bindings here.
     */
    @Binds
    abstract CandleSeriesService bindsCandleSeriesService(DxCandleSeriesService input);

    @Provides
    @Named("appDns")
    static Dns providesAppDns() {
        // OkHttp's system resolver, which asks the JVM's own lookup; the name keeps it apart from
        // any other Dns binding.
        return Dns.SYSTEM;
    }

    @Provides
    @Named("tastyliveStreamsUrl")
    static String providesStreamsUrl() {
        // Unscoped, so the property is read on each injection; determineStreamsUrl(false) runs
        // every time as the default argument, even when the property is set.
        return System.getProperty(STREAMS_URL_PROPERTY, TastyliveStreamService.determineStreamsUrl(false));
    }

    /**
     * The nested watchlists manager's personal lists are the user's watchlists.
     */
    @Binds
    @Named("personalWatchlistService")
    abstract WatchlistService bindsPersonalWatchlistService(WatchlistService input);

    /**
     * Order status events of all accounts go through this one monitor.
     */
    @Provides
    @Singleton
    static OrderStatusesMonitor providesOrderStatusesMonitor() {
        // Example's in-memory order service reports to this instance, relying on
        // component.orderStatusesMonitor() returning the same object.
        return new OrderStatusesMonitor();
    }

    /**
     * The preference plugins that CommonAppsPreferencesModule leaves out.
     */
    @Provides
    @ElementsIntoSet
    static Set<PreferenceNamespacePlugin> providesOtherPreferencePlugins(ActiveTraderPreferencesPlugin activeTrader,
                                                                          PairsTradingPreferencesPlugin pairsTrading,
                                                                          ChartSupportPreferencesPlugin chartSupport,
                                                                          SoundPreferencesPlugin sound,
                                                                          TastyworksPreferencesPlugin tastyworks) {
        // @ElementsIntoSet merges these five into the one Set<PreferenceNamespacePlugin> that
        // other modules also add to.
        return ImmutableSet.of(activeTrader, pairsTrading, chartSupport, sound, tastyworks);
    }

    /**
     * The main order ticket: the one the globally selected symbol is linked with. Other tickets
     * come from {@link AppComponent#orderEntry()}.
     */
    @Provides
    @Singleton
    @Named("mainOrderEntry")
    static CommonOrderEntryConfig providesMainOrderEntry(AppComponent component) {
        // The component injects itself here; because this provider is @Singleton, orderEntry()
        // runs only on the first request and every later request, and each Provider.get(), returns
        // that ticket.
        return component.orderEntry();
    }

    /**
     * The order ticket states are per ticket, so the global selection is joined to the main
     * ticket's loading state here rather than to a state of its own.
     */
    @Provides
    @Singleton
    static SelectedSecurityManager providesSelectedSecurityManager(@Named("mainOrderEntry") CommonOrderEntryConfig mainOrderEntry, QuoteService quoteService) {
        // Requesting the selected security manager forces the main ticket to exist first.
        return new SelectedSecurityManager(mainOrderEntry.getOrderEntryLoadingState(), quoteService);
    }

    @Provides
    @Singleton
    static OrderEntryReadinessManager providesOrderEntryReadinessManager(@Named("mainOrderEntry") CommonOrderEntryConfig mainOrderEntry,
                                                                         EquitiesOvernightTradingSessionsManager equitiesOvernightTradingSessionsManager,
                                                                         OptionsTradingSessionsManager optionsTradingSessionsManager,
                                                                         RunLoop runLoop) {
        OrderEntryReadinessManager readinessManager = new OrderEntryReadinessManager(mainOrderEntry.getOrderEntryLoadingState(),
                equitiesOvernightTradingSessionsManager, optionsTradingSessionsManager, runLoop);
        // The gate checks the main ticket's order, so it follows each entry the ticket takes up.
        OrderEntryManager orderEntryManager = mainOrderEntry.getOrderEntryManager();
        // Seeds the manager with the entry the ticket already holds; the listener added next only
        // sees later changes.
        readinessManager.setOrderEntry(orderEntryManager.getOrderEntry());
        // The listener receives each new entry as its argument and passes it straight to
        // setOrderEntry.
        orderEntryManager.orderEntryProperty().addSimpleListener(readinessManager::setOrderEntry);
        return readinessManager;
    }
}
