/*
 * Chooses which cost to read from OrderEntryPricing: NAT reads the natural cost and MID the mid
 * cost, and both return null when pricing is null. value holds a human-readable label for the
 * mode.
 */
package com.cylania.trade.model;

import com.cylania.orderEntry.model.OrderEntryPricing;

public enum SingleLegPriceMode {
    NAT("natural price") {
        @Override
        public Cost getPrice(OrderEntryPricing pricing) {
            if (null == pricing) {
                return null;
            }
            return pricing.getNaturalCost();
        }
    },
    MID("mid price") {
        @Override
        public Cost getPrice(OrderEntryPricing pricing) {
            if (null == pricing) {
                return null;
            }
            return pricing.getMidCost();
        }
    };

    private final String value;

    SingleLegPriceMode(String value) {
        this.value = value;
    }

    public abstract Cost getPrice(OrderEntryPricing pricing);

    public String getValue() {
        return value;
    }
}
