/*
 * Holds the activity screen's two stored settings: how many days back to look and which order
 * status states to include. Each value lives in a typed field bound to this object and to a
 * Property key. The getters and setters read and write through those fields, and the array setter
 * hands its values on to the list setter, so both setters reach the same field.
 */
package com.cylania.preference.ui;

import com.cylania.boule.Key;
import com.cylania.preference.model.EnumArrayField;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.trade.model.DaysBack;
import com.cylania.trade.model.OrderStatusState;
import com.cylania.util.BiMap;

import java.util.Arrays;
import java.util.List;

public class ActivityPreferences extends NamespacePreferences {

    public ActivityPreferences(PreferenceUpdateState updateState, ActivityPreferencesPlugin plugin) {
        super(updateState, plugin);
    }

    /**
     * Keys naming each stored field; each field below passes its own constant, so a key and its
     * field stay paired.
     */
    public enum Property implements Key {
        daysBack, orderStatusStates
    }

    /**
     * Defaults to TODAY; the BiMap lists the nine DaysBack constants this field maps, ending with
     * CUSTOM.
     */
    private final EnumField<DaysBack> daysBackOptionEnumField = new EnumField<>(
            this, Property.daysBack, DaysBack.TODAY,
            BiMap.enums(DaysBack.class).map(DaysBack.TODAY).map(DaysBack.YESTERDAY).map(DaysBack.ONE_WEEK)
                    .map(DaysBack.TWO_WEEKS).map(DaysBack.ONE_MONTH).map(DaysBack.TWO_MONTHS)
                    .map(DaysBack.FOUR_MONTHS).map(DaysBack.YEAR_TO_DATE).map(DaysBack.CUSTOM)
                    .done());

    public DaysBack getDaysBackOption() {
        return daysBackOptionEnumField.getValue();
    }

    public void setDaysBackOption(DaysBack daysBack) {
        daysBackOptionEnumField.setValue(daysBack);
    }

    /**
     * Unlike the days-back field, the default comes last here: WORKING, FILLED and CANCELED, three
     * of the ten mapped states.
     */
    private final EnumArrayField<OrderStatusState> orderStatusStates = new EnumArrayField<>(this, Property.orderStatusStates,
            BiMap.enums(OrderStatusState.class)
                    .map(OrderStatusState.SUBMITTED).map(OrderStatusState.PENDING).map(OrderStatusState.WORKING)
                    .map(OrderStatusState.FILLED).map(OrderStatusState.CANCELED).map(OrderStatusState.REJECTED)
                    .map(OrderStatusState.EXPIRED).map(OrderStatusState.REMOVED).map(OrderStatusState.PARTIALLY_REMOVED)
                    .map(OrderStatusState.OTHER)
                    .done(),
            new OrderStatusState[] {OrderStatusState.WORKING, OrderStatusState.FILLED, OrderStatusState.CANCELED});

    @Deprecated
    public OrderStatusState[] getOrderStatusStates() {
        // Copies the current list into a new array; passing a zero-length array lets toArray
        // allocate one of the right size.
        return orderStatusStates.getValue().toArray(new OrderStatusState[0]);
    }

    public void setOrderStatusStates(OrderStatusState... orderStatusStates) {
        // Arrays.asList wraps the varargs array without copying, so the list handed on is backed
        // by the caller's array.
        setOrderStatusStateList(Arrays.asList(orderStatusStates));
    }

    public List<OrderStatusState> getOrderStatusStateList() {
        return orderStatusStates.getValue();
    }

    public void setOrderStatusStateList(List<OrderStatusState> orderStatusStates) {
        this.orderStatusStates.setValue(orderStatusStates);
    }
}
