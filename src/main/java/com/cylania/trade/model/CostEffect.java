/*
 * Direction of a Cost amount, with CREDIT and DEBIT as the two sides and NO_COST for a zero
 * amount. GAIN and LOSS are aliases for CREDIT and DEBIT, and getOpposite swaps the two sides
 * while leaving NO_COST unchanged. parse and effectFromValue turn text or a signed number into one
 * of the three constants.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;

@JsType
public enum CostEffect {

    CREDIT("credit", "cr"),
    DEBIT("debit", "db"),
    NO_COST("no cost", "");

    public static final CostEffect GAIN = CREDIT;
    public static final CostEffect LOSS = DEBIT;

    CostEffect(final String displayName, final String shortCode) {
        this.displayName = displayName;
        this.shortCode = shortCode;
    }

    private final String displayName;
    private final String shortCode;

    @JsProperty
    public String getDisplayName() {
        return this.displayName;
    }

    @JsProperty
    public String getShortCode() {
        return this.shortCode;
    }

    public boolean isCredit() {
        return CREDIT == this;
    }

    public boolean isDebit() {
        return DEBIT == this;
    }

    public boolean isGain() {
        return isCredit();
    }

    public boolean isLoss() {
        return isDebit();
    }

    public CostEffect getOpposite() {
        switch(this) {
        case CREDIT:
            return DEBIT;
        case DEBIT:
            return CREDIT;
        default:
            return NO_COST;
        }
    }

    /**
     * NO_COST is never the opposite of anything, not even of another NO_COST.
     */
    public static boolean isOpposite(final CostEffect left, final CostEffect right) {
        if(NO_COST == left || NO_COST == right) {
            return false;
        }
        return left != right;
    }

    public static CostEffect parse(final String str) {
        // Blank or absent text yields null, while unrecognised text yields NO_COST, so callers see
        // two different results.
        if(!StringUtil.isPresent(str)) {
            return null;
        }

        // Matching happens after lower-casing, so "CR" or "Net_Debit" are recognised as well.
        switch(str.toLowerCase()) {
        case "c":
        case "cr":
        case "credit":
        case "net_credit":
        case "Credit":
            return CREDIT;

        case "d":
        case "db":
        case "debit":
        case "net_debit":
        case "Debit":
            return DEBIT;

        default:
            return NO_COST;
        }
    }

    public static CostEffect effectFromValue(final double value) {
        if(NumberUtil.isZero(value)) {
            return NO_COST;
        }
        // Negative values count as credits and positive values as debits, for example -3 gives
        // CREDIT and 3 gives DEBIT.
        if(value < 0) {
            return CREDIT;
        }
        return DEBIT;
    }
}
