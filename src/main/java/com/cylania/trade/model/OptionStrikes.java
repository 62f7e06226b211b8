/*
 * Holds the strikes keyed by their raw strike text rather than the numeric price, so
 * OptionExpiration.findNearestStrike tries an exact text match before its numeric search.
 * OptionStrike::new creates the elements.
 */
package com.cylania.trade.model;

import com.cylania.util.ArrayProxyMap;
import com.cylania.util.StringKeyAccessor;

public class OptionStrikes extends ArrayProxyMap<String, OptionStrike> {

    public static StringKeyAccessor<OptionStrike> KEY_ACCESSOR = new StringKeyAccessor<OptionStrike>() {
        @Override
        public String get(OptionStrike object) {
            return object.getStrikePriceRaw();
        }

        @Override
        public void set(OptionStrike object, String value) {
            object.setStrikePriceRaw(value);
        }
    };

    public OptionStrikes(int size) {
        super(OptionStrike.class, size, KEY_ACCESSOR, OptionStrike::new);
    }
}
