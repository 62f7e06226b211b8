/*
 * Lists time-range choices, each with a display label and an optional month count.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

@JsType
public enum MonthsAhead {
    ALL("All"),
    NEXT_3("Next 3 months", 3),
    NEXT_6("Next 6 months", 6),
    NEXT_YEAR("Next year", 12),
    NEXT_2_YEARS("Next two years", 24),
    NEXT_3_YEARS("Next three years", 36),
    CUSTOM("Custom");
    ;

    private final String label;
    /**
     * Null for ALL and CUSTOM, which use the one-argument constructor, so callers must check it
     * before unboxing.
     */
    private final Integer offset;

    MonthsAhead(String label, Integer offset) {
        this.label = label;
        this.offset = offset;
    }

    MonthsAhead(String label) {
        this(label, null);
    }

    public String getLabel() {
        return label;
    }

    public Integer getOffset() {
        return offset;
    }
}
