/*
 * Picks one element from a list sorted by a numeric key, given a target number. findIndex runs the
 * static binary search to find the index whose key is at or above the target while its
 * predecessor's key is below it. It then asks the mode's getPreferredObject to choose between
 * those two neighbours. FLOOR and CEIL always take the lower or upper neighbour, CLOSEST takes the
 * nearer one, and CLOSEST_DESC runs the same steps over a reversed view of a descending list.
 * findObject turns the index into the element or null.
 */
package com.cylania.util;

import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

import tasty.common.util.CollectionUtil;
import tasty.common.util.NumberUtil;

/**
 * Only the four constants below can exist, since the constructor is private.
 */
public abstract class NumericFindingMode {

    /**
     * Finds the input or lower numeric number
     */
    public static final NumericFindingMode FLOOR = new NumericFindingMode() {

        // Keys [10, 20, 30] with target 25: search lands on index 2, and FLOOR's choice of the
        // lower neighbour makes findIndex return 1.
        @Override
        public <C> C getPreferredObject(double prevNumeric, C prevObject, double nextNumeric, C nextObject, double target) {
            return prevObject;
        }

        @Override
        public <C> C getPreferredObject(long prevNumeric, C prevObject, long nextNumeric, C nextObject, long target) {
            return prevObject;
        }
    };

    /**
     * Finds the input or next higher numeric number
     */
    public static final NumericFindingMode CEIL = new NumericFindingMode() {

        // With the same keys and target 25, CEIL returns index 2. Like every mode, it still gets
        // index 0 for targets at or below the first key and the last index for targets above the
        // last, because findIndex settles those before asking the mode.
        @Override
        public <C> C getPreferredObject(double prevNumeric, C prevObject, double nextNumeric, C nextObject, double target) {
            return nextObject;
        }

        @Override
        public <C> C getPreferredObject(long prevNumeric, C prevObject, long nextNumeric, C nextObject, long target) {
            return nextObject;
        }
    };

    /**
     * Finds the closest amount to the input
     */
    public static final NumericFindingMode CLOSEST = new NumericFindingMode() {

        @Override
        public <C> C getPreferredObject(double prevNumeric, C prevObject, double nextNumeric, C nextObject, double target) {

            double lowerDiff = target - prevNumeric;
            double upperDiff = nextNumeric - target;

            // The strict test sends ties to the upper neighbour: keys 20 and 30 with target 25
            // give gaps 5 and 5 and return nextObject, while target 22 gives 2 and 8 and returns
            // prevObject.
            if (lowerDiff < upperDiff) {
                return prevObject;
            } else {
                return nextObject;
            }
        }

        @Override
        public <C> C getPreferredObject(long prevNumeric, C prevObject, long nextNumeric, C nextObject, long target) {

            long lowerDiff = target - prevNumeric;
            long upperDiff = nextNumeric - target;

            if (lowerDiff < upperDiff) {
                return prevObject;
            } else {
                return nextObject;
            }
        }
    };

    /**
     * Finds the closest amount to the input when considering the list in reverse
     */
    public static final NumericFindingMode CLOSEST_DESC = new NumericFindingMode() {

        @Override
        public <C> C getPreferredObject(double prevNumeric, C prevObject, double nextNumeric, C nextObject, double target) {
            return CLOSEST.getPreferredObject(prevNumeric, prevObject, nextNumeric, nextObject, target);
        }

        @Override
        public <C> C getPreferredObject(long prevNumeric, C prevObject, long nextNumeric, C nextObject, long target) {
            return CLOSEST.getPreferredObject(prevNumeric, prevObject, nextNumeric, nextObject, target);
        }

        // Expects items sorted descending. The reversed view lets the ascending search run
        // unchanged, and invertIndex converts the position found there into the index returned for
        // items.
        @Override
        public <C> int findIndex(List<C> items, double targetNumber, ToDoubleFunction<C> accessor) {

            ReadOnlyReverseList<C> reverseItems = ReadOnlyReverseList.readOnlyReverseList(items);

            int ascIndex = super.findIndex(reverseItems, targetNumber, accessor);

            return reverseItems.invertIndex(ascIndex);
        }

        @Override
        public <C> int findIndex(List<C> items, long targetNumber, ToLongFunction<C> accessor) {

            ReadOnlyReverseList<C> reverseItems = ReadOnlyReverseList.readOnlyReverseList(items);

            int ascIndex = super.findIndex(reverseItems, targetNumber, accessor);

            return reverseItems.invertIndex(ascIndex);
        }
    };

    private NumericFindingMode() {}

    /**
     * Returns -1 when CollectionUtil.isPresent rejects the list, and otherwise a valid index into
     * it, which findObject relies on.
     */
    public <C> int findIndex(List<C> items, double targetNumber, ToDoubleFunction<C> accessor) {

        if (!CollectionUtil.isPresent(items)) {
            return -1;
        }

        int index = search(items, targetNumber, accessor);
        // A negative result means no boundary was found, as for a target above every key, and
        // yields the last index. Index 0 means the target is at or below the first key and has no
        // lower neighbour.
        if (index < 0) {
            return items.size()-1;
        } else if (0 == index) {
            return index;
        }

        C next = items.get(index);

        // An exact match bypasses the mode, so FLOOR and CEIL agree on it. Doubles are compared
        // with NumberUtil.isEqual rather than ==.
        if (NumberUtil.isEqual(targetNumber, accessor.applyAsDouble(next))) {
            return index;
        }

        int prevIndex = index -1;
        C prev = items.get(prevIndex);

        // The chosen element is mapped back to an index by reference, so a mode must return one of
        // the two objects it was given.
        C preferred = getPreferredObject(accessor.applyAsDouble(prev), prev, accessor.applyAsDouble(next), next, targetNumber);

        if (preferred == next) {
            return index;
        } else {
            return prevIndex;
        }
    }

    public <C> int findIndex(List<C> items, long targetNumber, ToLongFunction<C> accessor) {

        if (!CollectionUtil.isPresent(items)) {
            return -1;
        }

        int index = search(items, targetNumber, accessor);
        if (index < 0) {
            return items.size()-1;
        } else if (0 == index) {
            return index;
        }

        C next = items.get(index);

        if (targetNumber == accessor.applyAsLong(next)) {
            return index;
        }

        int prevIndex = index -1;
        C prev = items.get(prevIndex);

        C preferred = getPreferredObject(accessor.applyAsLong(prev), prev, accessor.applyAsLong(next), next, targetNumber);

        if (preferred == next) {
            return index;
        } else {
            return prevIndex;
        }
    }

    public <C> C findObject(List<C> list, double targetNumber, ToDoubleFunction<C> accessor) {

        int index = findIndex(list, targetNumber, accessor);

        if (index < 0) {
            return null;
        } else {
            return list.get(index);
        }
    }

    public <C> C findObject(List<C> list, long targetNumber, ToLongFunction<C> accessor) {

        int index = findIndex(list, targetNumber, accessor);

        if (index < 0) {
            return null;
        } else {
            return list.get(index);
        }
    }

    public abstract <C> C getPreferredObject(double prevNumeric, C prevObject, double nextNumeric, C nextObject, double target);
    public abstract <C> C getPreferredObject(long prevNumeric, C prevObject, long nextNumeric, C nextObject, long target);

    /**
     * Binary search over ascending keys for the boundary items[mid-1] < target <= items[mid].
     * Lists shorter than two are answered without looking at the target: -1 when empty, 0 for one
     * element.
     */
    public static <C> int search(List<C> items, double targetNumber, ToDoubleFunction<C> accessor) {

        if (items.isEmpty()) {
            return -1;
        } else if (items.size() < 2) {
            return 0;
        }

        int low = 0;
        int high = items.size()-1;

        while (low <= high) {
            int mid = (low + high) >>> 1;

            // Index 0 has no predecessor, so the first two keys are tested directly: below the
            // first gives 0, above the second gives -(size + 1), inside (first, second] gives 1,
            // and equal to the first gives 0.
            if (0 == mid) {

                double previous = accessor.applyAsDouble(items.get(0));

                double nextValue = accessor.applyAsDouble(items.get(1));

                if (targetNumber < previous) {
                    return 0;
                } else if (targetNumber > nextValue) {
                    return -(items.size() + 1);
                } else if (isAcceptable(previous, nextValue, targetNumber)) {
                    return 1;
                } else {
                    return 0;
                }
            }

            int previousIndex = mid - 1;

            double previous = accessor.applyAsDouble(items.get(previousIndex));
            double nextValue = accessor.applyAsDouble(items.get(mid));

            // Trace with keys [10, 20, 30]: target 25 misses (10, 20] at mid 1 and moves low to 2,
            // then mid 2 finds it in (20, 30]. Target 35 pushes low to 3 and ends with -(3 + 1) =
            // -4.
            if (isAcceptable(previous, nextValue, targetNumber)) {
                return mid;
            } else if (targetNumber < nextValue) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return -(low + 1);  // key not found.
    }

    public static <C> int search(List<C> items, long targetNumber, ToLongFunction<C> accessor) {

        if (items.isEmpty()) {
            return -1;
        } else if (items.size() < 2) {
            return 0;
        }

        int low = 0;
        int high = items.size()-1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (0 == mid) {

                long previous = accessor.applyAsLong(items.get(0));

                long nextValue = accessor.applyAsLong(items.get(1));

                if (targetNumber < previous) {
                    return 0;
                } else if (targetNumber > nextValue) {
                    return -(items.size() + 1);
                } else if (isAcceptable(previous, nextValue, targetNumber)) {
                    return 1;
                } else {
                    return 0;
                }
            }

            int previousIndex = mid - 1;

            long previous = accessor.applyAsLong(items.get(previousIndex));
            long nextValue = accessor.applyAsLong(items.get(mid));

            if (isAcceptable(previous, nextValue, targetNumber)) {
                return mid;
            } else if (targetNumber < nextValue) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return -(low + 1);  // key not found.
    }

    /**
     * Half-open: a target equal to a key lands on that key's own index, not the one after it.
     */
    public static boolean isAcceptable(double prev, double next, double target) {
        return target > prev && target <= next;
    }

    public static boolean isAcceptable(long prev, long next, long target) {
        return target > prev && target <= next;
    }
}
