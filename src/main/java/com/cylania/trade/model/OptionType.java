package com.cylania.trade.model;

import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

@JsType
public enum OptionType {

    /**
     * Short codes are single letters, matching the first character parse reads.
     */
    CALL("C"),
    PUT("P"),
    ;

    private final String shortCode;

    OptionType(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    public boolean isCall() {
        return this == CALL;
    }

    public boolean isPut() {
        return this == PUT;
    }

    /**
     * Parse a string such as "call", "Put", "C", or "p"
     * @param str any string that more-or-less describes "CALL" or "PUT"
     * @return the matching type, or null if the string is absent or not recognized
     */
    public static OptionType parse(String str) {
        // A null or absent string gives null. Only the first character is checked,
        // case-insensitively, so "cat" gives CALL, "p" gives PUT and "x" gives null.
        if (!StringUtil.isPresent(str)) return null;
        final char first = str.charAt(0);
        switch (Character.toUpperCase(first)) {

            case 'C':
                return CALL;

            case 'P':
                return PUT;
        }
        return null;
    }
}
