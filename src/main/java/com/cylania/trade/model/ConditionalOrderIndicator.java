/*
 * Price sources a conditional order can track, with a human-readable label for each from
 * formatIndicator.
 */
package com.cylania.trade.model;

public enum ConditionalOrderIndicator {
    bid,
    ask,
    mid,
    last,
    nat;

    public static String formatIndicator(ConditionalOrderIndicator indicator) {
        // Null yields an empty label here instead of failing at the switch below.
        if (indicator == null) return "";
        switch (indicator) {
            case bid:
                return "Bid Price";
            case ask:
                return "Ask Price";
            case mid:
                return "Mid Price";
            case last:
                return "Last Price";
            case nat:
                return "Natural Price";
            default:
                throw new IllegalArgumentException();
        }
    }
}
