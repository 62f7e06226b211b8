/*
 * Immutable description of one conditional order condition: an action, an indicator compared
 * against a numeric threshold by a comparator, and a list of price components.
 */
package com.cylania.trade.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionalOrderCondition {

    private final String id;
    private final ConditionalOrderAction action;
    private final ConditionalOrderIndicator indicator;
    private final ConditionalOrderComparator comparator;
    private final double threshold;
    private final List<ConditionalOrderPriceComponent> priceComponents;

    public ConditionalOrderCondition(String id,
                                     ConditionalOrderAction action,
                                     ConditionalOrderIndicator indicator,
                                     ConditionalOrderComparator comparator,
                                     double threshold,
                                     List<ConditionalOrderPriceComponent> priceComponents) {
        this.id = id;
        this.action = action;
        this.indicator = indicator;
        this.comparator = comparator;
        this.threshold = threshold;
        // Copies into a new list and wraps it read-only, so later changes to the caller's list do
        // not show here and getPriceComponents can hand it out directly; a null list throws
        // NullPointerException.
        this.priceComponents = Collections.unmodifiableList(new ArrayList<>(priceComponents));
    }

    public String getId() {
        return id;
    }

    public ConditionalOrderAction getAction() {
        return action;
    }

    public ConditionalOrderIndicator getIndicator() {
        return indicator;
    }

    public ConditionalOrderComparator getComparator() {
        return comparator;
    }

    public double getThreshold() {
        return threshold;
    }

    public List<ConditionalOrderPriceComponent> getPriceComponents() {
        return priceComponents;
    }


}
