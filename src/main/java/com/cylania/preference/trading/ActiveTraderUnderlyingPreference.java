/*
 * Per-underlying active trader settings, one instance per map entry in ActiveTraderPreferences,
 * nested under that map's path with the lowercased symbol as its name. It holds a quantity step, a
 * price step multiplier, a price offset multiplier and a zoom level, each a field tied to the
 * shared update state.
 */
package com.cylania.preference.trading;

import com.cylania.boule.Key;
import com.cylania.preference.model.BaseNestedPreference;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.IntegerField;
import com.cylania.preference.model.Path;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.ui.orderEntry.activetrader.ActiveTraderZoomLevel;
import com.cylania.util.BiMap;

public class ActiveTraderUnderlyingPreference extends BaseNestedPreference {
    /**
     * Same key name the parent map is built with.
     */
    public static final String SYMBOL = "symbol";

    public enum Property implements Key {
        quantityStep,
        priceStepMultiplier,
        priceOffsetMultiplier,
        zoomLevel
    }

    /**
     * Argument order matches the constructor reference MapField uses to create entries.
     */
    public ActiveTraderUnderlyingPreference(final PreferenceUpdateState updateState, final Path parentPath,
                                            final String name) {
        super(updateState, parentPath, name);
    }

    /**
     * Null default, so no quantity step is set until the user chooses one.
     */
    private final IntegerField quantityStep =
            new IntegerField(this, Property.quantityStep, null);

    public Integer getQuantityStep() {
        return quantityStep.getValue();
    }

    public void setQuantityStep(final Integer value) {
        quantityStep.setValue(value);
    }

    /**
     * Defaults to 1; the getter unboxes to int.
     */
    private final IntegerField priceStepMultiplier =
            new IntegerField(this, Property.priceStepMultiplier, 1);

    public int getPriceStepMultiplier() {
        return priceStepMultiplier.getValue();
    }

    public void setPriceStepMultiplier(final Integer value) {
        priceStepMultiplier.setValue(value);
    }

    /**
     * Null default, left unset until chosen.
     */
    private final IntegerField priceOffsetMultiplier =
            new IntegerField(this, Property.priceOffsetMultiplier, null);

    public Integer getPriceOffsetMultiplier() {
        return priceOffsetMultiplier.getValue();
    }

    public void setPriceOffsetMultiplier(final Integer value) {
        priceOffsetMultiplier.setValue(value);
    }

    /**
     * Null default; the BiMap stores each zoom level as its number string, so FIVE is written as
     * "5" and "11" reads back as ELEVEN.
     */
    private final EnumField<ActiveTraderZoomLevel> zoomLevel = new EnumField<>(this, Property.zoomLevel,
            null, BiMap.enums(ActiveTraderZoomLevel.class)
                         .map(ActiveTraderZoomLevel.ONE, "1")
                         .map(ActiveTraderZoomLevel.TWO, "2")
                         .map(ActiveTraderZoomLevel.THREE, "3")
                         .map(ActiveTraderZoomLevel.FOUR, "4")
                         .map(ActiveTraderZoomLevel.FIVE, "5")
                         .map(ActiveTraderZoomLevel.SIX, "6")
                         .map(ActiveTraderZoomLevel.SEVEN, "7")
                         .map(ActiveTraderZoomLevel.EIGHT, "8")
                         .map(ActiveTraderZoomLevel.NINE, "9")
                         .map(ActiveTraderZoomLevel.TEN, "10")
                         .map(ActiveTraderZoomLevel.ELEVEN, "11")
                         .done());

    public ActiveTraderZoomLevel getZoomLevel() {
        return zoomLevel.getValue();
    }

    public void setZoomLevel(final ActiveTraderZoomLevel value) {
        zoomLevel.setValue(value);
    }
}
