/*
 * Exact arithmetic over BigDecimal for counts of shares and contracts. Every operation builds a
 * new Quantity, so instances can be shared. Comparison and equality ignore scale, and hashCode
 * strips trailing zeros so that equal values hash alike. Division tries an exact quotient first
 * and falls back to MATH_CONTEXT. gcd aligns scales before it works on unscaled integers.
 */
package tasty.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

/**
 * An immutable, exact quantity of shares or contracts. It is backed by a BigDecimal, so crypto and
 * fractional shares can hold a fraction part. Equality is numeric, so 2 equals 2.0.
 */
public final class Quantity implements Comparable<Quantity> {

    /** Used where a division does not terminate, and for rounding when text is formatted or parsed. */
    public static final MathContext MATH_CONTEXT = new MathContext(16, RoundingMode.HALF_UP);

    public static final Quantity ZERO = new Quantity(BigDecimal.ZERO);
    public static final Quantity ONE = new Quantity(BigDecimal.ONE);
    /** The usual option multiplier. */
    public static final Quantity ONE_HUNDRED = new Quantity(BigDecimal.valueOf(100));

    /**
     * The scale follows the input: from("2.50") keeps scale 2, and toString gives "2.50".
     */
    private final BigDecimal value;

    private Quantity(BigDecimal value) {
        this.value = value;
    }

    public static Quantity from(long value) {
        // BigDecimal.valueOf(long) gives scale 0.
        return new Quantity(BigDecimal.valueOf(value));
    }

    /**
     * @param value plain decimal text such as "12" or "0.5"
     */
    public static Quantity from(String value) {
        // BigDecimal's parser also accepts exponent forms such as "1E+2"; malformed text throws
        // NumberFormatException.
        return new Quantity(new BigDecimal(value));
    }

    public static Quantity from(BigDecimal value) {
        return new Quantity(value);
    }

    /**
     * Whether the quantity is non-null and not zero.
     */
    public static boolean isPresent(Quantity quantity) {
        // Zero counts as absent, so ZERO and 0.00 both give false.
        return null != quantity && !quantity.isZero();
    }

    /**
     * The greatest common divisor of the absolute values. Fractions are handled by scaling all
     * values to the largest scale first, so 0.5 and 1.5 give 0.5. No quantities give ZERO.
     */
    public static Quantity gcd(Quantity... quantities) {
        // Starting at 0 keeps integer inputs at scale 0, and a negative scale such as that of 1E+2
        // is raised to 0.
        int scale = 0;
        for (Quantity quantity : quantities) {
            scale = Math.max(scale, quantity.value.scale());
        }
        // gcd(0, x) is |x|, so starting at zero seeds the result with the first value;
        // BigInteger.gcd works on absolute values.
        BigInteger gcd = BigInteger.ZERO;
        for (Quantity quantity : quantities) {
            // setScale only appends zeros here, since scale is the maximum, so it never needs to
            // round. For 0.5 and 1.5 the unscaled values are 5 and 15, whose gcd is 5.
            gcd = gcd.gcd(quantity.value.setScale(scale).unscaledValue());
        }
        // Scaling back turns 5 at scale 1 into 0.5. Inputs that are all zero give 0.
        return new Quantity(new BigDecimal(gcd, scale));
    }

    public static Quantity gcd(List<Quantity> quantities) {
        // Copies the list into an array for the varargs overload.
        return gcd(quantities.toArray(new Quantity[0]));
    }

    public static Quantity sum(List<Quantity> quantities) {
        // An empty list gives ZERO.
        Quantity sum = ZERO;
        for (Quantity quantity : quantities) {
            sum = sum.add(quantity);
        }
        return sum;
    }

    public BigDecimal getValue() {
        return value;
    }

    public double toDouble() {
        // Precision can be lost for long fractions or very large values.
        return value.doubleValue();
    }

    /**
     * @throws ArithmeticException if the quantity has a fraction part or does not fit in a long
     */
    public long toLongExact() {
        // Throws for 2.5 but not for 2.00, since only a non-zero fraction part counts.
        return value.longValueExact();
    }

    /**
     * Plain text without trailing zeros, e.g. "0.25".
     */
    public String toHumanString() {
        // Stripping turns 2.50 into 2.5 and 100 into 1E+2, which toPlainString prints back as 100.
        return value.stripTrailingZeros().toPlainString();
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    /**
     * Whether the quantity has a non-zero fraction part.
     */
    public boolean isFractional() {
        // remainder keeps the sign, but only zero against non-zero is tested, so -1.5 is
        // fractional too.
        return value.remainder(BigDecimal.ONE).signum() != 0;
    }

    public boolean isGreaterThanZero() {
        return value.signum() > 0;
    }

    public Quantity add(Quantity other) {
        // BigDecimal addition is exact, and the result takes the larger of the two scales.
        return new Quantity(value.add(other.value));
    }

    public Quantity add(long other) {
        return new Quantity(value.add(BigDecimal.valueOf(other)));
    }

    public Quantity subtract(Quantity other) {
        return new Quantity(value.subtract(other.value));
    }

    public Quantity subtract(long other) {
        return new Quantity(value.subtract(BigDecimal.valueOf(other)));
    }

    public Quantity multiply(Quantity other) {
        // Scales add: 0.5 × 0.25 gives 0.125 at scale 3.
        return new Quantity(value.multiply(other.value));
    }

    public Quantity multiply(long other) {
        return new Quantity(value.multiply(BigDecimal.valueOf(other)));
    }

    /**
     * Exact where the quotient terminates, e.g. 100 / 40 gives 2.5, and otherwise rounded with
     * MATH_CONTEXT.
     */
    public Quantity divide(Quantity other) {
        try {
            // The one-argument divide throws for a quotient that does not terminate, such as 1 /
            // 3, and the catch then rounds it to 16 digits, 0.3333333333333333. Division by zero
            // throws in both attempts, so the exception from the second call escapes.
            return new Quantity(value.divide(other.value));
        } catch (ArithmeticException e) {
            return new Quantity(value.divide(other.value, MATH_CONTEXT));
        }
    }

    /**
     * The quotient rounded down to a whole number, e.g. 7 / 2 gives 3.
     */
    public Quantity divideToFloor(Quantity other) {
        // FLOOR rounds toward negative infinity, so -7 / 2 gives -4.
        return new Quantity(value.divide(other.value, 0, RoundingMode.FLOOR));
    }

    public Quantity divideToFloor(long other) {
        return divideToFloor(from(other));
    }

    /**
     * The quotient rounded up to a whole number, e.g. 3 / 2 gives 2.
     */
    public Quantity divideToCeiling(Quantity other) {
        // CEILING rounds toward positive infinity, so -3 / 2 gives -1.
        return new Quantity(value.divide(other.value, 0, RoundingMode.CEILING));
    }

    /**
     * Drops the fraction, rounding down: 1234.7 gives 1234.
     */
    public Quantity floor() {
        // Rounds toward negative infinity, so -1.5 gives -2.
        return new Quantity(value.setScale(0, RoundingMode.FLOOR));
    }

    public Quantity min(Quantity other) {
        // On a tie this instance is returned, and its scale may differ from that of other.
        return compareTo(other) <= 0 ? this : other;
    }

    public Quantity max(Quantity other) {
        return compareTo(other) >= 0 ? this : other;
    }

    public boolean isLessThan(Quantity other) {
        return compareTo(other) < 0;
    }

    public boolean isLessThan(long other) {
        // Compares against the long directly, without building a Quantity.
        return value.compareTo(BigDecimal.valueOf(other)) < 0;
    }

    public boolean isLessThanOrEqualTo(Quantity other) {
        return compareTo(other) <= 0;
    }

    public boolean isGreaterThan(Quantity other) {
        return compareTo(other) > 0;
    }

    public boolean isGreaterThan(long other) {
        return value.compareTo(BigDecimal.valueOf(other)) > 0;
    }

    public boolean isGreaterThanOrEqualTo(Quantity other) {
        return compareTo(other) >= 0;
    }

    @Override
    public int compareTo(Quantity other) {
        return value.compareTo(other.value);
    }

    /**
     * Numeric equality, whatever the scale: 2 equals 2.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Quantity)) return false;
        // compareTo ignores scale, unlike BigDecimal.equals, which would treat 2 and 2.0 as
        // different.
        return value.compareTo(((Quantity) o).value) == 0;
    }

    @Override
    public int hashCode() {
        // Stripping trailing zeros gives 2 and 2.0 the same representation, which keeps hashCode
        // consistent with equals.
        return value.stripTrailingZeros().hashCode();
    }

    @Override
    public String toString() {
        // Keeps the scale, so 2.50 prints as 2.50; toHumanString drops the trailing zeros.
        return value.toPlainString();
    }
}
