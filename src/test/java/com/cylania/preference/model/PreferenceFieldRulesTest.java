/*
 * Checks how preference fields turn stored JSON into values and turn changed values back into
 * JSON. Each test builds preferences from a plugin, or attaches fields to an anonymous
 * BaseNestedPreference node. All of them share one PreferenceUpdateState. The test feeds them a
 * JSON object through source(), reads the parsed values, then writes chosen fields through
 * serialize() and compares the exact JSON text. The shared state records which fields were
 * changed, so a count of updated fields depends on which earlier steps ran while changes were
 * ignored.
 */
package com.cylania.preference.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.net.AppSession;
import com.cylania.preference.account.AccountPreferences;
import com.cylania.preference.account.AccountPreferencesPlugin;
import com.cylania.preference.account.AccountPreferencesUtil;
import com.cylania.preference.deser.NestedSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.preference.trading.ActiveTraderPreferences;
import com.cylania.preference.trading.ActiveTraderPreferencesPlugin;
import com.cylania.preference.trading.CryptoTradingPreferences;
import com.cylania.preference.trading.TradingPreferences;
import com.cylania.preference.trading.TradingPreferencesPlugin;
import com.cylania.preference.ui.ActivityPreferences;
import com.cylania.preference.ui.ActivityPreferencesPlugin;
import com.cylania.runtime.json.JsonObjectBuilderImpl;
import com.cylania.runtime.json.JsonObjectHelper;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OrderStatusState;
import com.cylania.trade.model.Security;
import com.cylania.ui.orderEntry.activetrader.ActiveTraderZoomLevel;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;

/**
 * How the preference fields read stored values and write changed ones.
 */
class PreferenceFieldRulesTest {

    /**
     * Each plugin constructor takes this supplier; every get() builds a new AppSession.
     */
    private static final Supplier<AppSession> SESSION = AppSession::new;

    /**
     * JUnit creates a new test instance for each test method by default, so every test starts with
     * an empty update state.
     */
    private final PreferenceUpdateState state = new PreferenceUpdateState();

    /**
     * getAsJsonObject throws if the text parses to anything but a JSON object, so every source
     * must be an object at its top level.
     */
    private static OptionalSourceHelper source(String json) {
        return new OptionalSourceHelper(new JsonObjectHelper(JsonParser.parseString(json).getAsJsonObject()));
    }

    /**
     * Every field writes into the same builder in argument order, each under its own parent path.
     * Fields with a common parent therefore share one enclosing object, as with both max-quantity
     * fields under a single "trading" key.
     */
    private static String serialize(Field<?>... fields) {
        JsonObjectBuilderImpl builder = new JsonObjectBuilderImpl();
        NestedSourceBuilder nested = new NestedSourceBuilder(builder);
        for (Field<?> field : fields) {
            field.serializeState(nested);
        }
        return builder.toJson();
    }

    /**
     * The node sits at the root under the name "test", so fields attached to it read and write
     * below a "test" key. Fields must be attached before parseInitialState runs.
     */
    private BaseNestedPreference node() {
        return new BaseNestedPreference(state, Path.ROOT, "test") {};
    }

    @Test
    void maxQuantityStoresZeroAsUnlimited() {
        TradingPreferences trading = new TradingPreferencesPlugin(SESSION).createPreferences(state);
        trading.parseInitialState(source(
                "{\"trading\":{\"stockOrderMaxQuantity\":\"Unlimited\",\"optionOrderMaxQuantity\":250}}"));
        // The stored word "Unlimited" reads back as 0.
        assertEquals(0, trading.getStockOrderMaxQuantity());
        assertEquals(250, trading.getOptionOrderMaxQuantity());

        // A negative value is written out as "Unlimited", the same as a stored zero, as the
        // expected JSON shows for both fields.
        trading.setOptionOrderMaxQuantity(-3);
        assertEquals("{\"trading\":{\"stockOrderMaxQuantity\":\"Unlimited\",\"optionOrderMaxQuantity\":\"Unlimited\"}}",
                serialize(trading.stockOrderMaxQuantityField(), trading.optionOrderMaxQuantityField()));
        // fromString does not fall back to a default on text it cannot read; it throws.
        assertThrows(NumberFormatException.class, () -> MaxQuantityField.fromString("none"));
    }

    @Test
    void percentsAreStoredAsWholePercentsOrDecimals() {
        TradingPreferences trading = new TradingPreferencesPlugin(SESSION).createPreferences(state);
        trading.parseInitialState(source("{\"trading\":{\"bracketOrderOption\":{\"stopLossPercent\":30}}}"));
        assertEquals(30.0, trading.getBracketOrderOption().getStopLossPercent().getPercent());
        // The stored JSON has no profit target, so the field keeps its default of 50.
        assertEquals(50.0, trading.getBracketOrderOption().getProfitTargetPercent().getPercent());
        // Bracket percents are truncated to whole numbers.
        trading.getBracketOrderStock().setProfitTargetPercent(Percent.fromPercent(12.7));
        assertEquals(12.0, trading.getBracketOrderStock().getProfitTargetPercent().getPercent());

        BaseNestedPreference node = node();
        // Decimal keeps a fraction, so 0.05 means 5 percent. AsDecimal below keeps a whole
        // percent, so 5 means 5 percent. Both give the same Percent.
        PercentField decimal = new PercentField.Decimal(node, () -> "decimal", Percent.ONE);
        PercentField asDecimal = new PercentField.AsDecimal(node, () -> "percent", Percent.ONE);
        node.parseInitialState(source("{\"test\":{\"decimal\":0.05,\"percent\":5}}"));
        assertEquals(5.0, decimal.getValue().getPercent(), 1e-9);
        assertEquals(5.0, asDecimal.getValue().getPercent(), 1e-9);
        // Writing keeps each form: Decimal writes the fraction 0.05, and AsDecimal writes the
        // percent as a double, 5.0.
        assertEquals("{\"test\":{\"decimal\":0.05,\"percent\":5.0}}", serialize(decimal, asDecimal));
    }

    @Test
    void blobsAreReadBackFromWhereTheyAreWritten() {
        // The writing and reading fields hang on separate nodes. The reader sees only the
        // serialized text, so this checks that the written layout is one the parser accepts.
        BlobField written = new BlobField(node(), () -> "layout", "none");
        written.setValue("grid");
        BaseNestedPreference node = node();
        BlobField read = new BlobField(node, () -> "layout", "none");
        node.parseInitialState(source(serialize(written)));
        assertEquals("grid", read.getValue());
    }

    @Test
    void enumArraysDropUnknownStringsAndKeepDefaultsWhenMissing() {
        ActivityPreferencesPlugin plugin = new ActivityPreferencesPlugin(SESSION);
        ActivityPreferences stored = plugin.createPreferences(state);
        // Changes are ignored while the stored state loads, so the parse marks no field as
        // updated. Later, exactly one updated field comes from the setter.
        state.setIgnoreChanges(true);
        // "bogus" names no OrderStatusState and is dropped; the known values keep their stored
        // order.
        stored.parseInitialState(source("{\"activity\":{\"orderStatusStates\":[\"WORKING\",\"bogus\",\"FILLED\"]}}"));
        state.setIgnoreChanges(false);
        assertEquals(Arrays.asList(OrderStatusState.WORKING, OrderStatusState.FILLED), stored.getOrderStatusStateList());

        // A separate update state keeps this second instance out of the shared state's updated
        // fields.
        ActivityPreferences missing = plugin.createPreferences(new PreferenceUpdateState());
        // The key is absent, so the default list of WORKING, FILLED and CANCELED stays in place.
        missing.parseInitialState(source("{\"activity\":{}}"));
        assertEquals(Arrays.asList(OrderStatusState.WORKING, OrderStatusState.FILLED, OrderStatusState.CANCELED),
                missing.getOrderStatusStateList());

        // Setting two states marks the single array field as changed, and only that field
        // serializes.
        stored.setOrderStatusStates(OrderStatusState.REJECTED, OrderStatusState.EXPIRED);
        assertEquals(1, state.getUpdatedFields().size());
        assertEquals("{\"activity\":{\"orderStatusStates\":[\"REJECTED\",\"EXPIRED\"]}}",
                serialize(state.getUpdatedFields().iterator().next()));
    }

    @Test
    void securitiesAreStoredAsSymbols() {
        CryptoTradingPreferences crypto = new TradingPreferencesPlugin(SESSION).createPreferences(state).getCryptoTrading();
        // The crypto node reads its own "crypto-trading" key from the object it is given. On
        // output, serialize nests it under its parent "trading" key.
        crypto.parseInitialState(source("{\"crypto-trading\":{\"securityFieldOne\":\"ETH/USD\"}}"));
        assertEquals("ETH/USD", crypto.getSecurityFieldOne().getSymbol());
        // A field with no stored symbol hands back the DEFAULT_SECURITY instance itself, not a
        // copy.
        assertSame(CryptoTradingPreferences.DEFAULT_SECURITY, crypto.getSecurityFieldTwo());
        assertEquals("{\"trading\":{\"crypto-trading\":{\"securityFieldOne\":\"ETH/USD\"}}}",
                serialize(crypto.securityFieldOneField()));

        // An in-place update pads with empty slots, which keep their index through a round trip.
        BaseNestedPreference node = node();
        SecurityArrayField array = new SecurityArrayField(node, () -> "securities", new ArrayList<>());
        // Updating index 2 of an empty list pads indices 0 and 1. Because the node uses the shared
        // state, the field is recorded as updated.
        array.update(2, Security.stock("SPY"));
        assertTrue(state.getUpdatedFields().contains(array));
        String json = serialize(array);
        assertEquals("{\"test\":{\"securities\":[\"\",\"\",\"SPY\"]}}", json);

        // This reader has its own update state, so parsing it does not touch the shared one.
        BaseNestedPreference reread = new BaseNestedPreference(new PreferenceUpdateState(), Path.ROOT, "test") {};
        SecurityArrayField parsed = new SecurityArrayField(reread, () -> "securities", Collections.emptyList());
        // Only the "test" object is taken from the written JSON and wrapped again, so the reader
        // parses exactly what was written.
        reread.parseInitialState(source("{\"test\":" + JsonParser.parseString(json).getAsJsonObject().get("test") + "}"));
        List<Security> securities = parsed.getValue();
        // The empty strings read back as null entries, and SPY stays at index 2.
        assertEquals(Arrays.asList(null, null, "SPY"),
                Arrays.asList(securities.get(0), securities.get(1), securities.get(2).getSymbol()));
    }

    @Test
    void mapsCreateOneEntryPerCleanedKey() {
        ActiveTraderPreferences activeTrader = new ActiveTraderPreferencesPlugin(SESSION).createPreferences(state);
        activeTrader.parseInitialState(source(
                "{\"active-trader\":{\"symbol\":{\"spy\":{\"quantityStep\":100},\"brkb\":{\"zoomLevel\":\"11\"}}}}"));
        // Security SPY finds the stored "spy" entry.
        assertEquals(Integer.valueOf(100), activeTrader.getUnderlyingPreference(Security.stock("SPY")).getQuantityStep());
        // Lower-cased with the dots removed, so "BRK.B" finds the stored "brkb" entry.
        assertEquals(ActiveTraderZoomLevel.ELEVEN,
                activeTrader.getUnderlyingPreference(Security.stock("BRK.B")).getZoomLevel());

        AccountPreferences accountPreferences = new AccountPreferencesPlugin(SESSION).createPreferences(state);
        // Individual account preferences are keyed by the account's external id.
        accountPreferences.parseInitialState(source(
                "{\"account\":{\"individualAccount\":{\"5WT001\":{\"iconColor\":\"#ff0000\"}}}}"));
        Account colored = new Account("1");
        colored.setExternalId("5WT001");
        colored.setIconColor("#000000");
        Account plain = new Account("2");
        plain.setExternalId("5WT002");
        plain.setIconColor("#000000");
        // Only an account whose external id has a stored entry is changed. The second account has
        // none, so its color is left as it was.
        AccountPreferencesUtil.applyAllIndividualAccountPreferences(Arrays.asList(colored, plain), accountPreferences);
        assertEquals("#ff0000", colored.getIconColor());
        assertEquals("#000000", plain.getIconColor());
    }
}
