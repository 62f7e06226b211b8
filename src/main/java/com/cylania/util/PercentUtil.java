/*
 * Converts percent values: the sign of a Percent becomes a NumericDirection, and text becomes a
 * Percent, which is NaN when the text is absent or unparseable.
 */
package com.cylania.util;

import androidx.annotation.NonNull;

import com.cylania.trade.model.NumericDirection;

import java.util.regex.Pattern;

import tasty.common.Percent;
import tasty.common.util.StringUtil;

public enum PercentUtil {

    $;

    /**
     * Matches an optional minus, digits grouped in threes with optional commas, up to two decimals
     * and an optional trailing %, as in "-1,234.5%" or "12345". "1.234" fails, while "", "-" and
     * "%" pass because the second alternative may be empty.
     */
    public static final Pattern ALLOWED_WITH_TWO_DECIMALS = Pattern.compile("^-?(\\d{1,3}(,?\\d{3})*(\\.\\d{0,2})?|(\\.\\d{0,2})?)\\%?$");

    public static NumericDirection toNumericDirection(Percent percent) {
        if (null == percent) {
            return NumericDirection.SAME;
        }

        double decimal = percent.getDecimal();
        // NaN fails both comparisons and falls through to SAME.
        if (decimal < 0) {
            return NumericDirection.DOWN;

        } else if (decimal > 0) {
            return NumericDirection.UP;

        } else {
            return NumericDirection.SAME;
        }
    }

    public static @NonNull Percent parse(String percentString) {

        if (!StringUtil.isPresent(percentString)) {
            return Percent.NaN;
        }

        final double result = NumberFormatUtil.parseDecimal(percentString).orElse(Double.NaN);

        return Percent.fromPercent(result);
    }

}
