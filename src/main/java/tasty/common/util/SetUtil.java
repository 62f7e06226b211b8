/*
 * Union, difference and intersection each copy a into a new HashSet and then apply a bulk
 * operation with b, so any order of the inputs is lost; neither set may be null.
 */
package tasty.common.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Set operations that return a new set and leave their arguments unchanged.
 */
public enum SetUtil {

    $;

    public static <T> Set<T> union(Set<T> a, Set<T> b) {
        Set<T> result = new HashSet<>(a);
        result.addAll(b);
        return result;
    }

    /**
     * The items of a that are not in b.
     */
    public static <T> Set<T> subtract(Set<T> a, Set<T> b) {
        // E.g. {1, 2, 3} minus {2, 4} gives {1, 3}.
        Set<T> result = new HashSet<>(a);
        result.removeAll(b);
        return result;
    }

    public static <T> Set<T> intersection(Set<T> a, Set<T> b) {
        Set<T> result = new HashSet<>(a);
        result.retainAll(b);
        return result;
    }
}
