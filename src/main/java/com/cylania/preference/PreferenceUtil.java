/*
 * Holds fixed choice lists of order quantities, quantity increments, maximum quantities, and price
 * tick and offset multipliers for stocks, options and futures, all as unmodifiable lists. The
 * enum's single constant $ only serves as a holder.
 */
package com.cylania.preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum PreferenceUtil {
    $;

    public static final List<Integer> OPTION_ORDER_QUANTITIES = ints(1, 10, 100, 1000);
    public static final List<Integer> STOCK_ORDER_QUANTITIES = ints(1, 100, 200, 500, 1000);
    public static final List<Integer> FUTURE_ORDER_QUANTITIES = ints(1, 10, 100, 1000);
    public static final List<Integer> OPTION_ORDER_QUANTITY_INCREMENTS = ints(1, 2, 5, 10);
    public static final List<Integer> STOCK_ORDER_QUANTITY_INCREMENTS = ints(100, 200, 500, 1000);
    public static final List<Integer> FUTURE_ORDER_QUANTITY_INCREMENTS = ints(1, 2, 5, 10, 20, 50, 100);

    public static final List<Integer> STOCK_ORDER_MAX_QUANTITIES = ints(0, 1000, 2000, 5000, 10000);
    public static final List<Integer> OPTION_ORDER_MAX_QUANTITIES = ints(0, 10, 20, 50, 100);
    public static final List<Integer> FUTURE_ORDER_MAX_QUANTITIES = ints(0, 10, 20, 50, 100);
    
    public static final List<Integer> STOCK_PRICE_TICK_MULTIPLIERS = ints(1, 5, 25, 100, 200, 500, 1000);
    public static final List<Integer> FUTURE_PRICE_TICK_MULTIPLIERS = ints(1, 2, 4, 8, 20, 40, 80);

    /**
     * Filled in the static block from the tick multiplier lists, which are initialized first
     * because they are declared above it.
     */
    public static final List<Integer> STOCK_PRICE_OFFSET_MULTIPLIERS;
    public static final List<Integer> FUTURE_PRICE_OFFSET_MULTIPLIERS;

    public static final int NO_PRICE_OFFSET = 0;

    static {
        ArrayList<Integer> stockOffsets = new ArrayList<>(STOCK_PRICE_TICK_MULTIPLIERS);
        // Prepends a 0 offset, e.g. stock gives 0, 1, 5, 25, 100, 200, 500, 1000, matching
        // NO_PRICE_OFFSET.
        stockOffsets.add(0, 0);

        STOCK_PRICE_OFFSET_MULTIPLIERS = Collections.unmodifiableList(stockOffsets);

        ArrayList<Integer> futureOffsets = new ArrayList<>(FUTURE_PRICE_TICK_MULTIPLIERS);
        futureOffsets.add(0, 0);

        FUTURE_PRICE_OFFSET_MULTIPLIERS = Collections.unmodifiableList(futureOffsets);
    }

    private static List<Integer> ints(Integer ... values) {
        // Wraps the varargs array in a read-only view, so callers cannot add, remove or replace
        // entries.
        return Collections.unmodifiableList(Arrays.asList(values));
    }
}
