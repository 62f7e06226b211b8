/*
 * Lists the markets an order can be listed on, each with a short code. fromCode turns a raw code
 * back into a constant.
 */
package com.cylania.trade.model;

import java.util.Arrays;

import tasty.common.util.StringUtil;

public enum ListedMarket {
    ARCA("ARCX"),
    BATS("BATS"),
    BOX("XBOX"),
    BZX("BATO"),

    CBOE("XCBO"),
    CBOEC2("C20X"),

    EDGX("EDGX"),
    GEMINI("GMNI"),

    ISE("XISX"),

    MERCURY("MCRY"),
    MIAX("MIHI"),
    MIAX_PEARL("MPRL"),

    NYSE("XNYS"),
    NASDAQ("XNAS"),
    NASDAQ_BX("XB"),

    PHLX("XPHO"),
    OTC("OTC"),

    // These are for other asset types
    CME("CME"),
    TALP("TALP"),
    ;

    private final String code;

    ListedMarket(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null both for input StringUtil.isEmpty accepts and for codes with no match.
     */
    public static ListedMarket fromCode(String raw) {
        if (StringUtil.isEmpty(raw)) {
            return null;
        }
        // The input is trimmed and upper-cased before the exact comparison, so " cme " matches
        // CME.
        return Arrays.stream(values()).filter(v -> v.getCode().equals(raw.trim().toUpperCase())).findFirst().orElse(null);
    }
}
