/*
 * Lifecycle states of an order, each flagged as an end state or not: FILLED, CANCELED, REJECTED,
 * EXPIRED and REMOVED are final, while PARTIALLY_REMOVED and OTHER are not.
 */
package com.cylania.trade.model;

import com.cylania.boule.Key;

import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

@JsType
public enum OrderStatusState implements Key {
    SUBMITTED(false),
    PENDING(false),
    WORKING(false),
    FILLED(true),
    CANCELED(true),
    REJECTED(true),
    EXPIRED(true),
    REMOVED(true),
    PARTIALLY_REMOVED(false),
    OTHER(false);

    private final boolean endState;

    OrderStatusState(boolean endState) {
        this.endState = endState;
    }

    public boolean isEndState() {
        return endState;
    }

    /**
     * Maps a status string case-insensitively: CANCELLED also gives CANCELED, OPEN and PLACED give
     * PENDING, and NONE or any unknown text gives OTHER; an absent string returns null rather than
     * a state.
     */
    public static OrderStatusState parse(final String status) {
        if (!StringUtil.isPresent(status)) {
            return null;
        }
        switch (status.toUpperCase()) {
            case "CANCELED":
            case "CANCELLED":
                return CANCELED;
            case "EXPIRED":
                return EXPIRED;
            case "FILLED":
                return FILLED;
            case "REJECTED":
                return REJECTED;
            case "PENDING":
            case "OPEN":
            case "PLACED":
                return PENDING;
            case "SUBMITTED":
                return SUBMITTED;
            case "WORKING":
                return WORKING;
            case "REMOVED":
                return REMOVED;
            case "PARTIALLY_REMOVED":
                return PARTIALLY_REMOVED;
            case "NONE":
            default:
                return OTHER;
        }
    }
}
