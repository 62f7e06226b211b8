/*
 * Describes a sort option as a comparator plus the one item key whose changes can reorder items,
 * with a helper that resolves a saved preference name to one of a given set of options.
 */
package com.cylania.filter;

import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;

import java.util.Comparator;

import tasty.common.util.StringUtil;

public interface BouleSorter<T extends Bouleable> {

    final class Util {

        private Util() {}

        /**
         * Searches values in order and returns the first whose name() equals preferenceName, or
         * defaultValue when the name is not present or nothing matches.
         */
        public static <T extends Bouleable, R extends BouleSorter<T>> R fromPreference(String preferenceName, R defaultValue, R[] values) {
            if (!StringUtil.isPresent(preferenceName)) {
                return defaultValue;
            }
            for (R sorter : values) {
                if (sorter.name().equals(preferenceName)) {
                    return sorter;
                }
            }
            return defaultValue;
        }
    }

    Comparator<T> getComparator();

    Key getBouleKey();

    public String name();
}
