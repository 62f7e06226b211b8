/*
 * Nested preference node that holds a chart's time aggregation and time period as two enum fields,
 * each registered with this node under its own Property key.
 */
package com.cylania.dx.model;

import com.cylania.boule.Key;
import com.cylania.preference.model.BaseNestedPreference;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.NestedField;
import com.cylania.util.BiMap;

public class ChartStatePreferences extends BaseNestedPreference {
    /**
     * Each constant is the Key handed to the field of the same name below.
     */
    enum Property implements Key {
        aggregation,
        period,
    }

    /**
     * Field initializers run after super(parent, name) returns, so each EnumField receives a fully
     * built parent node. Its arguments are the key, FIVE_MINUTES as the default, and a BiMap over
     * every ChartTimeAggregation constant.
     */
    private final EnumField<ChartTimeAggregation> aggregation = new EnumField<>(this, Property.aggregation, ChartTimeAggregation.FIVE_MINUTES, BiMap.toBiMap(ChartTimeAggregation.values()));
    private final EnumField<ChartTimePeriod> period = new EnumField<>(this, Property.period, ChartTimePeriod.FIVE_DAYS, BiMap.toBiMap(ChartTimePeriod.values()));

    public ChartStatePreferences(NestedField parent, String name) {
        super(parent, name);
    }

    public ChartTimeAggregation getAggregation() {
        return aggregation.getValue();
    }

    /**
     * Returns the field object, not its value, for callers that need more than get and set.
     */
    public EnumField<ChartTimeAggregation> aggregationField() {
        return aggregation;
    }

    public void setAggregation(ChartTimeAggregation value) {
        aggregation.setValue(value);
    }

    public ChartTimePeriod getPeriod() {
        return period.getValue();
    }

    public EnumField<ChartTimePeriod> periodField() {
        return period;
    }

    public void setPeriod(ChartTimePeriod value) {
        period.setValue(value);
    }
}
