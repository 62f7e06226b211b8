/*
 * Null-tolerant checks and small helpers over collections, held as static methods on an enum whose
 * only constant is $. isEmpty and getFirst build on isPresent, so a null collection acts like an
 * empty one everywhere except in mergeToList.
 */
package tasty.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public enum CollectionUtil {

    $;

    /**
     * Non-null and not empty.
     */
    public static boolean isPresent(Collection<?> collection) {
        return null != collection && !collection.isEmpty();
    }

    /**
     * Null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return !isPresent(collection);
    }

    /**
     * The first item in iteration order, or null if there is none.
     */
    public static <T> T getFirst(Collection<T> collection) {
        return isPresent(collection) ? collection.iterator().next() : null;
    }

    /**
     * A new mutable list with the items of a followed by those of b.
     */
    public static <T> List<T> mergeToList(Collection<? extends T> a, Collection<? extends T> b) {
        // Neither argument may be null, since both sizes are read to presize the list; e.g. sizes
        // 2 and 3 give capacity 5.
        List<T> result = new ArrayList<>(a.size() + b.size());
        result.addAll(a);
        result.addAll(b);
        return result;
    }
}
