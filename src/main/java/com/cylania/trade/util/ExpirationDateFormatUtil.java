/*
 * A single-constant enum serves as a holder that cannot be instantiated for a precompiled pattern.
 * The anchors make it match only strings of exactly six digits.
 */
package com.cylania.trade.util;

import java.util.regex.Pattern;

/**
 * Patterns shared by several expiration date formats.
 */
enum ExpirationDateFormatUtil {
    $;

    /**
     * Three 2-digit groups with no separators. YYMMDD and MMDDYY share it and differ only in how
     * they read the groups.
     */
    static final Pattern DEFAULT = Pattern.compile("^(\\d{2})(\\d{2})(\\d{2})$");
}
