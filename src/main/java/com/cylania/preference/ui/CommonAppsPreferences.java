/*
 * Holds settings shared across apps under the common-apps namespace: recent symbols, recent symbol
 * search results, the delayed-exchange stream warnings already shown, the colour scheme, and
 * whether date-time filters use the New York time zone. Each setting is a typed field tied to this
 * object and a Property key, and the accessors read and write through it. The recent search
 * results start from the same five symbols that seed the recent symbols list.
 */
package com.cylania.preference.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.Key;
import com.cylania.model.SymbolSearchResult;
import com.cylania.model.SymbolSearchResultDeSer;
import com.cylania.model.SymbolSearchResults;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.ModelsField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.preference.model.StringArrayField;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.ui.model.Scheme;
import com.cylania.util.BiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import tasty.common.util.LambdaUtil;

public class CommonAppsPreferences extends NamespacePreferences {

    public CommonAppsPreferences(PreferenceUpdateState updateState, CommonAppsPreferencesPlugin plugin) {
        super(updateState, plugin);
    }

    public enum Property implements Key {
        recentSymbols, recentSymbolSearchResults, shownDelayedExchangeStreamWarnings, scheme,
        dateTimeFilterInNewYorkTimeZone
    }

    /**
     * Five ticker strings that seed both the recent symbols field and the default search results
     * below.
     */
    private static final String[] DEFAULT_RECENT_SYMBOLS = {"SPY", "QQQ", "IWM", "DIA", "TLT"};
    private final StringArrayField recentSymbols = new StringArrayField(this, Property.recentSymbols,
            DEFAULT_RECENT_SYMBOLS);
    /**
     * Built once for the class. Each default symbol becomes a STOCK result, with the symbol used
     * for both of its first two arguments, its TwSymbolUtil parse, and true. The list is presized
     * to five and wrapped read-only.
     */
    private static final List<SymbolSearchResult> DEFAULT_RECENT_SYMBOL_SEARCH_RESULTS =
            Collections.unmodifiableList(
                    Stream.of(DEFAULT_RECENT_SYMBOLS)
                            .map(symbol -> new SymbolSearchResult(symbol, symbol, AssetType.STOCK,
                                    TwSymbolUtil.INSTANCE.parse(symbol), true))
                            .collect(LambdaUtil.toArrayList(DEFAULT_RECENT_SYMBOLS.length)));
    /**
     * The supplier returns a new ArrayList copy of the read-only defaults on each call, so the
     * list it returns can be changed without touching the shared constant.
     */
    private final ModelsField<SymbolSearchResult> recentSymbolSearchResults = new ModelsField<>(this,
            Property.recentSymbolSearchResults,
            SymbolSearchResultDeSer.PARSER, SymbolSearchResultDeSer.SERIALIZER,
            () -> new ArrayList<>(DEFAULT_RECENT_SYMBOL_SEARCH_RESULTS));
    /**
     * Built without a default argument, unlike recentSymbols.
     */
    private final StringArrayField shownDelayedExchangeStreamWarnings = new StringArrayField(this,
            Property.shownDelayedExchangeStreamWarnings);
    private final BooleanField dateTimeFilterInNewYorkTimeZone = new BooleanField(this,
            Property.dateTimeFilterInNewYorkTimeZone, false);


    /**
     * Defaults to LIGHT; the two schemes are paired with the names "light" and "dark".
     */
    private final EnumField<Scheme> scheme = new EnumField<>(this, Property.scheme, Scheme.LIGHT,
            BiMap.enums(Scheme.class).map(Scheme.LIGHT, "light").map(Scheme.DARK, "dark").done());


    public String[] getShownDelayedExchangeStreamWarnings() {
        return shownDelayedExchangeStreamWarnings.getValue();
    }

    public void setShownDelayedExchangeStreamWarnings(String[] values) {
        shownDelayedExchangeStreamWarnings.setValue(values);
    }

    public String[] getRecentSymbols() {
        return recentSymbols.getValue();
    }

    public void setRecentSymbols(String[] values) {
        recentSymbols.setValue(values);
    }

    /**
     * Wraps whatever list the field holds at the moment of the call in a SymbolSearchResults.
     */
    @NonNull
    public SymbolSearchResults getRecentSymbolSearchResults() {
        return SymbolSearchResults.forResults(recentSymbolSearchResults.getValue());
    }

    /**
     * The parameter is marked nullable and passed unchanged to the field.
     */
    public void setRecentSymbolSearchResults(@Nullable List<SymbolSearchResult> results) {
        recentSymbolSearchResults.setValue(results);
    }

    public Scheme getScheme() { return scheme.getValue(); }

    public void setScheme(Scheme scheme) { this.scheme.setValue(scheme); }

    /**
     * Returns the field object itself rather than its value, for callers that need the field and
     * not just the boolean.
     */
    public BooleanField dateTimeFilterInNewYorkTimeZoneField() {
        return dateTimeFilterInNewYorkTimeZone;
    }

    public boolean isDateTimeFilterInNewYorkTimeZone() {
        return dateTimeFilterInNewYorkTimeZone.getValue();
    }

    public void setDateTimeFilterInNewYorkTimeZone(boolean active) {
        dateTimeFilterInNewYorkTimeZone.setValue(active);
    }
}
