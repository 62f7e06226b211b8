/*
 * Immutable set of option order features allowed: multi-leg support plus permitted time-in-force
 * values and order types.
 */
package com.cylania.trade.model;

import java.util.Collections;
import java.util.List;

public class OptionEligibility {

    private final boolean multileg;
    private final List<TimeInForce> tifs;
    private final List<OrderType> orderTypes;

    public OptionEligibility(boolean multileg, List<TimeInForce> tifs, List<OrderType> orderTypes) {
        this.multileg = multileg;
        // Null becomes an empty list so the getters never return null; otherwise the list is
        // wrapped read-only, but the wrapper still reflects later changes to the caller's list.
        this.tifs = null == tifs ? Collections.emptyList() : Collections.unmodifiableList(tifs);
        this.orderTypes = null == orderTypes ? Collections.emptyList() : Collections.unmodifiableList(orderTypes);
    }

    public boolean isMultiLeg() {
        return multileg;
    }

    public List<TimeInForce> getTifs() {
        return tifs;
    }

    public List<OrderType> getOrderTypes() {
        return orderTypes;
    }
}
