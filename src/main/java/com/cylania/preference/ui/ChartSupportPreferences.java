/*
 * Holds a single chart-support setting, the price history chart period, which defaults to MONTH
 * and is read and written through a typed field keyed by Property.priceChartPeriod.
 */
package com.cylania.preference.ui;

import com.cylania.boule.Key;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.ui.model.PriceHistoryChartPeriod;
import com.cylania.util.BiMap;

public class ChartSupportPreferences extends NamespacePreferences {

    public ChartSupportPreferences(PreferenceUpdateState updateState, ChartSupportPreferencesPlugin plugin) {
        super(updateState, plugin);
    }

    public enum Property implements Key {
        priceChartPeriod
    }

    /**
     * Each period is paired with an explicit lowercase name, and only MONTH, YEAR and DAY are
     * mapped.
     */
    private final EnumField<PriceHistoryChartPeriod> priceChartPeriod = new EnumField<>(this,
            Property.priceChartPeriod, PriceHistoryChartPeriod.MONTH, BiMap.enums(PriceHistoryChartPeriod.class)
            .map(PriceHistoryChartPeriod.MONTH, "month").map(PriceHistoryChartPeriod.YEAR, "year")
            .map(PriceHistoryChartPeriod.DAY, "day").done());

    /**
     * The getter and setter pass straight through to the field; the setter's parameter is the new
     * period despite its name.
     */
    public PriceHistoryChartPeriod getPriceChartPeriod() { return priceChartPeriod.getValue(); }

    public void setPriceChartPeriod(PriceHistoryChartPeriod flag) { priceChartPeriod.setValue(flag); }
}
