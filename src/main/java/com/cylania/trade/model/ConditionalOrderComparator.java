/*
 * Two comparison directions for conditional order triggers, each given a display label by
 * formatComparator.
 */
package com.cylania.trade.model;

public enum ConditionalOrderComparator {
    gte,
    lte;

    /**
     * A null argument throws NullPointerException at the switch.
     */
    public static String formatComparator(ConditionalOrderComparator com) {
        switch (com) {
            case gte:
                return "Increases To";
            case lte:
                return "Decreases To";
            default:
                return "Unknown Comparator";
        }
    }
}
