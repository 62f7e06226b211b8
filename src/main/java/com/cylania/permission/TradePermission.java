/*
 * Distinguishes full trade access from two view-only restrictions, one by region and one by
 * account. isView is true for both restricted values, while isTrade is true only for TRADE.
 */
package com.cylania.permission;

import jsinterop.annotations.JsType;

@JsType
public enum TradePermission {
    TRADE,

    VIEW_REGION_RESTRICTED,
    VIEW_ACCOUNT_RESTRICTED,
    ;

    public boolean isTrade() {
        return this == TRADE;
    }

    public boolean isView() {
        return this == VIEW_REGION_RESTRICTED
                || this == VIEW_ACCOUNT_RESTRICTED;
    }

    public boolean isViewAccountRestricted() {
        return this == VIEW_ACCOUNT_RESTRICTED;
    }

    public boolean isViewRegionRestricted() {
        return this == VIEW_REGION_RESTRICTED;
    }
}
