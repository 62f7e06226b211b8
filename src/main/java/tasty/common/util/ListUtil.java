/*
 * Index-based access to both ends of a list, plus a sorted copy; the end accessors share
 * CollectionUtil's null-or-empty check, so they never index an empty list.
 */
package tasty.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public enum ListUtil {

    $;

    /**
     * The last item, or null if the list is null or empty.
     */
    public static <T> T getLast(List<T> list) {
        // E.g. a list of 3 items returns get(2).
        return CollectionUtil.isPresent(list) ? list.get(list.size() - 1) : null;
    }

    /**
     * The first item, or null if the list is null or empty.
     */
    public static <T> T getFirst(List<T> list) {
        return CollectionUtil.isPresent(list) ? list.get(0) : null;
    }

    /**
     * A new list with the items in natural order. The argument is left as it is.
     */
    public static <T extends Comparable<? super T>> List<T> copyAndSort(Collection<T> items) {
        List<T> result = new ArrayList<>(items);
        // The sort is stable for equal items; a null item makes compareTo throw.
        Collections.sort(result);
        return result;
    }
}
