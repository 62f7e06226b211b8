/*
 * Lists the order durations, maps incoming text codes to them with parse, and maps them back to
 * display text with toString.
 */
package com.cylania.trade.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

@JsType
public enum TimeInForce {
    
    DAY,   // Ends at the close of the trading day
    GTC,   // Good 'till cancelled
    GTD,   // Good until date
    EXT,   // Extended hours
    GTC_EXT, // GTC with extended hours
    IOC,   // Immediate or Cancel
 

    OTHER; // Any unrecognized value

    /**
     * Unmodifiable, so callers cannot change which durations count as day-like; isDayLike(null) is
     * false because an EnumSet never contains null.
     */
    public static final Set<TimeInForce> DAY_LIKE = Collections.unmodifiableSet(
            EnumSet.of(DAY, EXT));

    public static boolean isDayLike(final TimeInForce timeInForce) {
        return DAY_LIKE.contains(timeInForce);
    }

    public static TimeInForce parse(final String value) {
        // Missing or blank text gives null rather than OTHER, so callers can tell "no value" from
        // "unknown value".
        if (! StringUtil.isPresent(value)) {
            return null;
        }
        // Upper-casing makes matching case-insensitive: "d", "Day" and "DAY" all give DAY, and
        // "gtc ext" with a space gives GTC_EXT, while "GTC_EXT" with an underscore falls to OTHER.
        switch (value.toUpperCase()) {
            case "D":
            case "DAY": return DAY;
            case "GTC": return GTC;
            case "GTD": return GTD;
            case "EXT": return EXT;
            case "GTC EXT": return GTC_EXT;
            case "IOC": return IOC;
            default: return OTHER;
        }
    }

    public static String toString(final TimeInForce value) {
        if (null == value) {
            return null;
        }
        switch (value) {
            case DAY: return "Day";
            case GTD: return "GTD";
            case GTC: return "GTC";
            case EXT: return "Ext";
            case GTC_EXT: return "GTC Ext";
            case IOC: return "IOC";
            // OTHER has no display text and yields null, the same result as a null input.
            default: return null;
        }

    }
}
