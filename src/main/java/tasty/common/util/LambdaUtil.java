/*
 * Collectors that gather a stream into an ArrayList presized to a known count.
 */
package tasty.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public enum LambdaUtil {

    $;

    /**
     * Collects into an ArrayList made with the given capacity.
     */
    public static <T> Collector<T, ?, ArrayList<T>> toArrayList(int capacity) {
        // Capacity only presizes; more items still fit, and a negative value makes ArrayList throw
        // when collection begins.
        return Collectors.toCollection(() -> new ArrayList<>(capacity));
    }

    /**
     * Collects into an ArrayList sized for the given collection.
     */
    public static <T> Collector<T, ?, ArrayList<T>> toArrayList(Collection<?> sizeFrom) {
        return toArrayList(sizeFrom.size());
    }
}
