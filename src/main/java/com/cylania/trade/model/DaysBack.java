/*
 * Preset look-back periods, each pairing a display label with a number of days. Most days are
 * fixed, but YEAR_TO_DATE works out its count on every call from DateUtil, and CUSTOM holds 0. The
 * lookups scan the constants in declaration order and return the first match, or null when nothing
 * matches.
 */
package com.cylania.trade.model;

import com.cylania.util.DateUtil;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType
public enum DaysBack {

    TODAY("Today", 0),
    YESTERDAY("Yesterday", 1),
    ONE_WEEK("7 days", 7),
    TWO_WEEKS("14 days", 14),
    ONE_MONTH("30 days", 30),
    TWO_MONTHS("60 days", 60),
    FOUR_MONTHS("120 days", 120),

    /**
     * The stored 0 is never read, because getDays is overridden to compute the days since the
     * start of the year at call time.
     */
    YEAR_TO_DATE("Year to Date", 0) {
        @Override
        public int getDays() {
            return (int)DateUtil.daysSinceStartOfYear();
        }
    },

    CUSTOM("Custom", 0);

    DaysBack(final String label, final int days) {
        this.label = label;
        this.days = days;
    }


    private final String label;
    private final int days;

    @JsProperty
    public int getDays() {
        return days;
    }

    @JsProperty
    public String getLabel() {
        return label;
    }


    public static DaysBack fromLabel(final String label) {
        for(DaysBack option : DaysBack.values()) {
            // The label match is exact and case sensitive, for example "7 days" finds ONE_WEEK but
            // "7 Days" returns null.
            if(option.getLabel().equals(label)) {
                return option;
            }
        }
        return null;
    }

    @JsMethod
    public static DaysBack fromDays(final int days) {
        // The first match in declaration order wins, so 0 always gives TODAY and never CUSTOM, and
        // YEAR_TO_DATE is returned only when its current count differs from every fixed preset
        // before it.
        for(DaysBack option : DaysBack.values()) {
            if(option.getDays() == days) {
                return option;
            }
        }
        return null;
    }
}
