/*
 * Maps a fee breakdown's name to a readable description by matching the normalized name against
 * these constant names.
 */
package com.cylania.util;

import com.cylania.orderEntry.model.FeeBreakdown;

public enum FeeDescription {
    MARGIN_RATE("Margin interest rate"),
    NFA("National Futures Association"),
    ORF("Options Regulatory Fee"),
    SEC("Securities and Exchange Commission"),
    TAF("Trading Activity Fee");

    private final String description;

    FeeDescription(String description) {
        this.description = description;
    }

    private String getDescription() {
        return description;
    }

    public static String getDescription(FeeBreakdown feeBreakdown) {
        // Spaces become underscores before upper-casing, so a name like "Margin Rate" becomes
        // "MARGIN_RATE"; a null breakdown or name throws NullPointerException.
        String formattedName = feeBreakdown.getName().replace(" ", "_").toUpperCase();
        for (FeeDescription feeDescription : values()) {
            if (feeDescription.name().equals(formattedName)) {
                return feeDescription.getDescription();
            }
        }
        // Reached when no constant matches, so callers get null rather than an exception.
        return null;
    }
}
