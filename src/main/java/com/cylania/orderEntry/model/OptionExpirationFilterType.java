/*
 * Filters a list of option expirations by their expiration type. Each constant holds its set of
 * accepted types. ALL returns the input as a read-only view. REGULAR and NON_REGULAR both pass
 * through the shared static filter, which copies only the matching expirations.
 */
package com.cylania.orderEntry.model;

import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirationType;
import com.cylania.util.EnumSetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import jsinterop.annotations.JsType;

@JsType
public enum OptionExpirationFilterType {

    /**
     * The type set is filled but filter never reads it; the result is an unmodifiable view backed
     * by the caller's list, not a copy.
     */
    ALL(EnumSetUtil.allOf(OptionExpirationType.values())) {

        @Override
        public List<OptionExpiration> filter(List<OptionExpiration> expirations) {
            return Collections.unmodifiableList(expirations);
        }
    },

    REGULAR(EnumSet.of(OptionExpirationType.REGULAR)) {

        @Override
        public List<OptionExpiration> filter(List<OptionExpiration> expirations) {
            return filter(expirations, acceptableTypes);
        }
    },

    /**
     * Everything in the listed types, excluding REGULAR.
     */
    NON_REGULAR(EnumSet.of(OptionExpirationType.QUARTERLY, OptionExpirationType.WEEKLY, OptionExpirationType.LEAP, OptionExpirationType.END_OF_MONTH)) {

        @Override
        public List<OptionExpiration> filter(List<OptionExpiration> expirations) {
            return filter(expirations, acceptableTypes);
        }
    }
    ;

    /**
     * Wrapped read-only in the constructor, so constants cannot change their accepted types.
     */
    protected final Set<OptionExpirationType> acceptableTypes;

    private OptionExpirationFilterType(Set<OptionExpirationType> acceptableTypes) {
        this.acceptableTypes = Collections.unmodifiableSet(acceptableTypes);
    }

    public abstract List<OptionExpiration> filter(List<OptionExpiration> expirations);

    /**
     * Keeps input order and returns a new unmodifiable list; an empty input or no matches gives an
     * empty list.
     */
    static List<OptionExpiration> filter(List<OptionExpiration> expirations, Set<OptionExpirationType> acceptableTypes) {
        // Sized to the input, which is the largest the result can be.
        List<OptionExpiration> result = new ArrayList<>(expirations.size());

        for (OptionExpiration expiration : expirations) {
            if (acceptableTypes.contains(expiration.getExpirationType())) {
                result.add(expiration);
            }
        }

        return Collections.unmodifiableList(result);
    }
}
