/*
 * Static checks on the single-constant enum; isValid and isNonZeroReal chain isReal and isZero, so
 * only finite values at least EPSILON from zero pass.
 */
package tasty.common.util;

import java.math.BigDecimal;

/**
 * Checks on doubles that allow for rounding noise.
 */
public enum NumberUtil {

    $;

    /** Two doubles closer than this count as equal. */
    private static final double EPSILON = 1e-9;

    /**
     * Equal within EPSILON. NaN equals NaN but no number.
     */
    public static boolean isEqual(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.isNaN(a) && Double.isNaN(b);
        }
        // a == b handles infinities, whose difference is NaN; otherwise e.g. 0.1 + 0.2 and 0.3
        // differ by about 5.6e-17 and count as equal.
        return a == b || Math.abs(a - b) < EPSILON;
    }

    public static boolean isEqual(long a, long b) {
        return a == b;
    }

    public static boolean isZero(double value) {
        return isZero(value, EPSILON);
    }

    public static boolean isZero(long value) {
        return value == 0;
    }

    public static boolean isZero(double value, double eps) {
        return Math.abs(value) < eps;
    }

    /**
     * Neither NaN nor infinite.
     */
    public static boolean isReal(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * Real and non-zero: a usable price, size, quantity or greek. A negative delta is valid, so
     * short positions still count in delta sums.
     */
    public static boolean isValid(double value) {
        return isNonZeroReal(value);
    }

    public static boolean isNonZeroReal(double value) {
        // E.g. 1e-10 is real but counts as zero, so it is not valid.
        return isReal(value) && !isZero(value);
    }

    public static double mid(double a, double b) {
        return (a + b) / 2;
    }

    /**
     * The number of decimals of a step, e.g. 0.01 gives 2 and 1 or 25 give 0.
     */
    public static int getScale(double step) {
        // valueOf goes through Double.toString: 0.01 gives scale 2, while 25.0 strips to 2.5E+1
        // with scale -1, which max raises to 0.
        return Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
    }

    public static boolean isFractional(double value) {
        return value % 1 != 0;
    }

    public static boolean isOdd(int value) {
        // A negative odd number leaves remainder -1, not 1, so the test is != 0; e.g. -3 is odd.
        return value % 2 != 0;
    }
}
