/*
 * Checks that Quantity equality, hashing and gcd ignore how a value was written, and that Percent
 * accepts only finite positive values and sorts by value.
 */
package tasty.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QuantityPercentTest {

    @Test
    void quantitiesAreEqualAcrossScales() {
        Quantity parsed = Quantity.from("2.0");

        // The string form carries a decimal digit that the int form lacks. Both equals and
        // hashCode must ignore it, or the two would miss each other as hash keys.
        assertEquals(Quantity.from(2), parsed);
        assertEquals(Quantity.from(2).hashCode(), parsed.hashCode());
        assertFalse(parsed.isFractional());
        assertEquals(2, parsed.toLongExact());
    }

    @Test
    void gcdWorksOnFractionalQuantities() {
        // 1.5 = 3 × 0.5 and 2 = 4 × 0.5, so the common divisor found can be below one.
        assertEquals(Quantity.from("0.5"), Quantity.gcd(Quantity.from("1.5"), Quantity.from(2)));
        assertEquals(Quantity.from("0.1"), Quantity.gcd(List.of(Quantity.from("0.2"), Quantity.from("0.3"))));
        assertEquals(Quantity.from(100), Quantity.gcd(Quantity.from(100), Quantity.from(300)));
        // With no arguments the result is ZERO rather than an error.
        assertEquals(Quantity.ZERO, Quantity.gcd());
    }

    @Test
    void percentIsValidOnlyWhenFiniteAndPositive() {
        assertTrue(Percent.fromPercent(20).isValid());
        assertFalse(Percent.ZERO.isValid());
        assertFalse(Percent.fromDecimal(-0.1).isValid());
        assertFalse(Percent.NaN.isValid());
        assertFalse(Percent.fromDecimal(Double.POSITIVE_INFINITY).isValid());
    }

    @Test
    void percentsSortByValue() {
        List<Percent> percents = new ArrayList<>(List.of(Percent.ONE_HUNDRED, Percent.fromDecimal(-0.5), Percent.ONE, Percent.ZERO));
        // A null comparator sorts by Percent's natural order, so Percent has to be Comparable.
        percents.sort(null);

        assertEquals(List.of(Percent.fromDecimal(-0.5), Percent.ZERO, Percent.ONE, Percent.ONE_HUNDRED), percents);
        // ONE reads back as 1 from getPercent, so it is one percent and sorts below ONE_HUNDRED.
        assertEquals(1, Percent.ONE.getPercent(), 1e-12);
    }
}
