/*
 * Holds the expirations keyed by their Date. They can be searched by a target date through a
 * NumericFindingMode that compares epoch milliseconds. The static overloads run the same search
 * over any list of expirations.
 */
package com.cylania.trade.model;

import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;
import com.cylania.util.NumericFindingMode;

import java.util.Date;
import java.util.List;
import java.util.function.ToLongFunction;

public class OptionExpirations extends ArrayProxyMap<Date, OptionExpiration> {
    /**
     * Reads each expiration's date as epoch milliseconds; an expiration without a date throws
     * NullPointerException when a search reaches it.
     */
    private static final ToLongFunction<OptionExpiration> EXPIRATION_FINDER = src -> src.getDate().getTime();

    public static KeyAccessor<Date, OptionExpiration> KEY_ACCESSOR = new KeyAccessor<Date, OptionExpiration>() {
        @Override
        public Date get(OptionExpiration object) {
            return object.getDate();
        }

        @Override
        public void set(OptionExpiration object, Date value) {
            object.setDate(value);
        }
    };

    public OptionExpirations(int size) {
        super(OptionExpiration.class, size, KEY_ACCESSOR, OptionExpiration::new);
    }

    public OptionExpiration findExpiration(Date targetDate, NumericFindingMode mode) {
        return findExpiration(this, targetDate, mode);
    }

    public static OptionExpiration findExpiration(List<OptionExpiration> expirations, Date targetDate, NumericFindingMode mode) {
        // The target is converted the same way, so a null target date throws before any search.
        return mode.findObject(expirations, targetDate.getTime(), EXPIRATION_FINDER);
    }

    public static int findExpirationIndex(List<OptionExpiration> expirations, Date targetDate, NumericFindingMode mode) {
        return mode.findIndex(expirations, targetDate.getTime(), EXPIRATION_FINDER);
    }
}
