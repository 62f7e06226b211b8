/*
 * Comparison helpers that fix where nulls go, mostly thin wrappers over the java.util.Comparator
 * factories, as static methods on the single-constant enum. The returned comparators compose, e.g.
 * reversed(nullsLast(c)) flips the whole order and so puts nulls first.
 */
package tasty.common.util;

import java.util.Comparator;
import java.util.function.Function;

public enum ComparatorUtil {

    $;

    /**
     * Natural order with null before any value; two nulls are equal.
     */
    public static <T extends Comparable<? super T>> int nullSafeCompareTo(T a, T b) {
        // The identity check covers two nulls and the same instance; e.g. (null, 5) then falls to
        // -1 and (5, null) to 1.
        if (a == b) return 0;
        if (null == a) return -1;
        if (null == b) return 1;
        return a.compareTo(b);
    }

    /**
     * Wraps the comparator so that null items sort after all others.
     */
    public static <T> Comparator<T> nullsLast(Comparator<T> comparator) {
        return Comparator.nullsLast(comparator);
    }

    /**
     * Compares items by the key's natural order. Null items and null keys sort last.
     */
    public static <T, U extends Comparable<? super U>> Comparator<T> nullsLast(Function<? super T, ? extends U> key) {
        // Two null guards: the outer one handles null items before the key is read, the inner one
        // handles null keys of non-null items.
        return Comparator.nullsLast(Comparator.comparing(key, Comparator.nullsLast(Comparator.<U>naturalOrder())));
    }

    /**
     * Wraps the comparator so that null items sort before all others.
     */
    public static <T> Comparator<T> nullsFirst(Comparator<T> comparator) {
        return Comparator.nullsFirst(comparator);
    }

    public static <T> Comparator<T> reversed(Comparator<T> comparator) {
        return comparator.reversed();
    }

    /**
     * Compares items by the key's natural order, with null keys first.
     */
    public static <T, U extends Comparable<? super U>> Comparator<T> accessorNullsFirst(Function<? super T, ? extends U> key) {
        // Only keys are null-guarded here, so each item is handed to key as it is.
        return Comparator.comparing(key, Comparator.nullsFirst(Comparator.<U>naturalOrder()));
    }
}
