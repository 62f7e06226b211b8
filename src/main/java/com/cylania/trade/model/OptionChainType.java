/*
 * Enumerates option chain variants, each with a short code; STANDARD carries the empty code, and
 * the three MINI constants are the only ones isMini accepts.
 */
package com.cylania.trade.model;

import jsinterop.annotations.JsType;

@JsType
public enum OptionChainType {
    STANDARD(""),
    NS1("1"),
    NS2("2"),
    NS3("3"),
    NS4("4"),
    NS5("5"),
    NS6("6"),
    MINI7("7"),
    MINI8("8"),
    MINI9("9"),
    ;

    private final String shortCode;

    OptionChainType(String shortCode) {
        this.shortCode = shortCode;
    }

    public boolean isStandard() {
        return this == STANDARD;
    }

    public boolean isMini() {
        // Any constant not listed falls through to false.
        switch (this) {
            case MINI7:
            case MINI8:
            case MINI9:
                return true;
        }
        return false;
    }

    public String getShortCode() {
        return shortCode;
    }
}
