/*
 * Runs a PreferenceManager against a FilePreferenceService in a temporary directory. It checks
 * that changed preferences are written after the save delay and read back on a fresh start.
 * manager() wires every namespace plugin to one session supplier, and start() launches the manager
 * and drains the run loop until loading finishes. The test starts twice on the same file to
 * compare the values before and after the restart.
 */
package com.cylania.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.CommonAppsPreferencesModule;
import com.cylania.net.AppSession;
import com.cylania.preference.account.AccountPreferencesPlugin_Factory;
import com.cylania.preference.trading.ActiveTraderPreferencesPlugin_Factory;
import com.cylania.preference.trading.ActiveTraderUnderlyingPreference;
import com.cylania.preference.trading.PairsTradingPreferencesPlugin_Factory;
import com.cylania.preference.trading.TradingPreferencesPlugin_Factory;
import com.cylania.preference.ui.ActivityPreferencesPlugin_Factory;
import com.cylania.preference.ui.ChartSupportPreferencesPlugin_Factory;
import com.cylania.preference.ui.CommonAppsPreferencesPlugin_Factory;
import com.cylania.preference.ui.OrderEntryViewPreferencesPlugin_Factory;
import com.cylania.preference.ui.SoundPreferencesPlugin_Factory;
import com.cylania.preference.ui.TastyworksPreferencesPlugin_Factory;
import com.cylania.runtime.json.JsonBuilderFactoryImpl;
import com.cylania.runtime.net.JsonResponseConverterImpl;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;
import com.cylania.ui.orderEntry.activetrader.ActiveTraderZoomLevel;
import com.cylania.util.AsyncTaskService;
import com.cylania.util.DummyLogger;
import com.cylania.util.RequestState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preferences loaded, changed, saved after the debounce and read back through the file store.
 */
class PreferenceManagerTest {

    /**
     * Shared with the manager's AsyncTaskService, so draining it waits for both loading and
     * saving.
     */
    private final IndependentRunLoop runLoop = new IndependentRunLoop();

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        runLoop.tearDown();
    }

    /**
     * Builds one set from the five plugins the module provider returns plus five more added here,
     * all given the same session supplier, so every namespace the test reads has a plugin.
     */
    private PreferenceManager manager(Supplier<AppSession> session, PreferenceService store) {
        Set<PreferenceNamespacePlugin> plugins = new HashSet<>(CommonAppsPreferencesModule.providePreferenceNamespacePlugins(
                CommonAppsPreferencesPlugin_Factory.newInstance(session),
                ActivityPreferencesPlugin_Factory.newInstance(session),
                OrderEntryViewPreferencesPlugin_Factory.newInstance(session),
                TradingPreferencesPlugin_Factory.newInstance(session),
                AccountPreferencesPlugin_Factory.newInstance(session)));
        plugins.add(ActiveTraderPreferencesPlugin_Factory.newInstance(session));
        // Pairs trading also needs a JSON response converter and a builder factory.
        plugins.add(PairsTradingPreferencesPlugin_Factory.newInstance(session, new JsonResponseConverterImpl(),
                new JsonBuilderFactoryImpl()));
        plugins.add(SoundPreferencesPlugin_Factory.newInstance(session));
        plugins.add(ChartSupportPreferencesPlugin_Factory.newInstance(session));
        plugins.add(TastyworksPreferencesPlugin_Factory.newInstance(session));
        return new PreferenceManager(new AsyncTaskService(runLoop, AsyncTaskService.NULL), store, plugins,
                DummyLogger.FACTORY);
    }

    /**
     * Starts a manager over store for a new session and drains the run loop for up to 5000 ms. It
     * requires the returned state to be loaded before handing back the session.
     */
    private AppSession start(PreferenceService store) throws Exception {
        AppSession session = new AppSession();
        // The supplier returns the session created just above, so the plugins fill that session's
        // preferences.
        RequestState started = manager(() -> session, store).start();
        runLoop.waitUntilEmptyTasks(5000);
        assertTrue(started.isLoaded());
        return session;
    }

    @Test
    void preferencesSurviveSaveAndRestart() throws Exception {
        Path file = dir.resolve("preferences.json");
        FilePreferenceService store = new FilePreferenceService(file);

        AppSession first = start(store);
        assertNotNull(first.getCommonAppsPreferences());
        assertNotNull(first.getActivityPreferences());
        assertNotNull(first.getOrderEntryViewPreferences());
        assertNotNull(first.getAccountPreferences());
        assertNotNull(first.getPairsTradingPreferences());
        assertNotNull(first.getSoundPreferences());
        assertNotNull(first.getChartSupportPreferences());
        assertNotNull(first.getTastyworksPreferences());
        assertEquals(OrderType.LIMIT, first.getTradingPreferences().getDefaultOrderType());
        Security spy = Security.stock("SPY");
        ActiveTraderUnderlyingPreference spyPrefs = first.getActiveTraderPreferences().getUnderlyingPreference(spy);
        assertNull(spyPrefs.getQuantityStep());
        // Loading writes no file: after a first start with only default values, nothing is saved
        // until a value changes.
        assertTrue(Files.notExists(file));

        first.getTradingPreferences().setDefaultOrderType(OrderType.MARKET);
        spyPrefs.setQuantityStep(100);
        spyPrefs.setZoomLevel(ActiveTraderZoomLevel.THREE);
        // Changes are saved only after the save delay, so the wait must exceed SAVE_TIMEOUT; the
        // extra 5000 ms covers the write itself.
        runLoop.waitUntilEmptyTasks(PreferenceManager.SAVE_TIMEOUT + 5000);

        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Only the changed field is written: defaultOrderType is the only key in the trading
        // object, and its value is in lower-case stored form.
        assertEquals("{\"defaultOrderType\":\"market\"}", saved.get("trading").toString());
        // Per-symbol active-trader values sit under symbol, keyed by the lower-case symbol, and
        // the zoom level is stored as a string.
        assertEquals(JsonParser.parseString("{\"spy\":{\"quantityStep\":100,\"zoomLevel\":\"3\"}}"),
                saved.getAsJsonObject("active-trader").get("symbol"));

        // A number where an enum string belongs is not mapped, so the field keeps its default.
        saved.getAsJsonObject("trading").addProperty("defaultOrderTimeInForce", 5);
        // Written straight to disk, bypassing the manager, so the second start reads a file that
        // holds the mistyped value.
        Files.write(file, saved.toString().getBytes(StandardCharsets.UTF_8));

        // Same store and file, but a new session and a new manager.
        AppSession second = start(store);
        assertEquals(OrderType.MARKET, second.getTradingPreferences().getDefaultOrderType());
        // Because the number is not read, DAY is what the field holds when no stored value
        // applies.
        assertEquals(TimeInForce.DAY, second.getTradingPreferences().getDefaultOrderTimeInForce());
        ActiveTraderUnderlyingPreference readBack = second.getActiveTraderPreferences().getUnderlyingPreference(spy);
        // Both per-symbol values written before the restart read back for the same Security.
        assertEquals(Integer.valueOf(100), readBack.getQuantityStep());
        assertEquals(ActiveTraderZoomLevel.THREE, readBack.getZoomLevel());
    }
}
