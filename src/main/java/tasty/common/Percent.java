/*
 * Immutable percentage that stores the decimal fraction and converts it on the way in and out:
 * fromPercent divides by 100 and getPercent multiplies back. isPresent treats null and NaN as
 * absent, which is what lets the pricing code fall back to zero. Comparison, equality and hashing
 * all go through Double on the decimal. So NaN equals NaN, and 0.0 differs from -0.0.
 */
package tasty.common;

/**
 * An immutable percentage, stored as a decimal fraction: 25 % is kept as 0.25.
 */
public final class Percent implements Comparable<Percent> {

    /**
     * A shared marker for a missing value, which isPresent reports as absent.
     */
    public static final Percent NaN = new Percent(Double.NaN);
    public static final Percent ZERO = new Percent(0);
    /** One percent, i.e. the decimal 0.01. */
    public static final Percent ONE = new Percent(0.01);
    /** One hundred percent, i.e. the decimal 1.0. */
    public static final Percent ONE_HUNDRED = new Percent(1);

    private final double decimal;

    private Percent(double decimal) {
        this.decimal = decimal;
    }

    /**
     * @param decimal the fraction, e.g. 0.25 for 25 %
     */
    public static Percent fromDecimal(double decimal) {
        // No rounding or range check is done: negative values and values above 1 are kept.
        return new Percent(decimal);
    }

    /**
     * @param percent the percent, e.g. 25 for 25 %
     */
    public static Percent fromPercent(double percent) {
        // 25 gives 0.25.
        return new Percent(percent / 100);
    }

    /**
     * Whether the percent is non-null and not NaN.
     */
    public static boolean isPresent(Percent percent) {
        return null != percent && !percent.isNaN();
    }

    public double getDecimal() {
        return decimal;
    }

    public double getPercent() {
        return decimal * 100;
    }

    public boolean isNaN() {
        return Double.isNaN(decimal);
    }

    /**
     * Valid means finite and greater than zero.
     */
    public boolean isValid() {
        // Stricter than isPresent: zero, negative values and infinities are present but not valid.
        return Double.isFinite(decimal) && decimal > 0;
    }

    /**
     * The complement, 1 - decimal: 30 % gives 70 %.
     */
    public Percent toOpposite() {
        return new Percent(1 - decimal);
    }

    /**
     * The factor that applies this percent as an increase, 1 + decimal: 30 % gives 130 %.
     */
    public Percent toIncreaseFactor() {
        return new Percent(1 + decimal);
    }

    @Override
    public int compareTo(Percent other) {
        // Double.compare orders NaN above every number, so NaN percents sort last.
        return Double.compare(decimal, other.decimal);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Percent)) return false;
        return Double.compare(decimal, ((Percent) o).decimal) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(decimal);
    }

    @Override
    public String toString() {
        // Built from getPercent, so a decimal of 0.25 prints as 25.0%.
        return getPercent() + "%";
    }
}
