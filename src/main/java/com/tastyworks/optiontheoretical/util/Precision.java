/*
 * Numeric helpers: a double epsilon taken from commons-math, and decimal rounding done through
 * BigDecimal.
 */
package com.tastyworks.optiontheoretical.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Precision {
    /**
     * Largest relative gap between a double and its neighbour, 2^-53.
     */
    public static final double EPSILON = org.apache.commons.math3.util.Precision.EPSILON;

    private Precision() {
    }

    /**
     * Rounds the decimal form of x, so 2.675 at scale 2 with HALF_UP gives 2.68. NaN and infinities
     * have no decimal form and are returned as they are.
     */
    public static double round(double x, int scale, RoundingMode roundingMode) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return x;
        }
        // Double.toString gives the shortest decimal that round-trips, so 2.675 is rounded as
        // written. Its binary value lies just below 2.675, and HALF_UP would round that value to
        // 2.67.
        return new BigDecimal(Double.toString(x)).setScale(scale, roundingMode).doubleValue();
    }
}
