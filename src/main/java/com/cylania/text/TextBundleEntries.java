/*
 * Holds the strings of one bundle section and answers lookups by key. Simple maps string keys to
 * strings. EnumEntries keeps an enum-keyed map and a string-keyed copy of the same pairs, and
 * picks between them by whether the key is an Enum; create and enumBased build the two kinds.
 */
package com.cylania.text;

import androidx.annotation.NonNull;

import com.cylania.util.ImmutableEnumMap;
import com.cylania.util.ImmutableMap;

import tasty.common.util.StringUtil;

public interface TextBundleEntries {

    static TextBundleEntries create(String... keyValuePairs) {
        // Keys and values alternate, so an odd length throws before any map is built.
        if (keyValuePairs.length % 2 != 0) {
            throw new IllegalStateException("Key value pairs length is odd");
        }
        return new Simple(keyValuePairs);
    }

    String getText(@NonNull Object key);

    static <E extends Enum<E>> TextBundleEntries enumBased(E[] enumValues, Object... pairs) {
        return new EnumEntries<>(enumValues, pairs);
    }

    /* Basic simple entries ---------------------------------------------------------------------- */

    class Simple implements TextBundleEntries {
        private final ImmutableMap<String, String> entries;

        Simple(String... keyValuePairs) {
            entries = ImmutableMap.create(String.class, keyValuePairs);
        }

        @Override
        public String getText(Object key) {
            // Keys are matched by their toString text; an empty text throws
            // IllegalArgumentException.
            String keyString = key.toString();
            if (StringUtil.isEmpty(keyString)) {
                throw new IllegalArgumentException();
            }
            // Value may be null
            String value = entries.get(keyString);
            return value;
        }
    }


    /* Enum-based entries with a string-key fallback --------------------------------------------- */

    class EnumEntries<E extends Enum<E>> implements TextBundleEntries {
        private final ImmutableEnumMap<E, String> enumMap;
        private final ImmutableMap<String, String> fallback;

        public EnumEntries(E[] enumValues, Object... pairs) {
            // The enum-keyed map is built from the same pairs as the string fallback below.
            this.enumMap = ImmutableEnumMap.createForStrings(enumValues, pairs);

            String[] stringPairs = new String[pairs.length];
            // Pairs are read two at a time, so the array needs an even length; each key becomes
            // its toString, and null values stay null.
            for (int i = 0; i < pairs.length; i += 2) {
                Object key = pairs[i];
                stringPairs[i] = key.toString();
                Object value = pairs[i + 1];
                stringPairs[i + 1] = null == value ? null : value.toString();
            }
            this.fallback = ImmutableMap.create(String.class, stringPairs);
        }

        @SuppressWarnings({"ConstantConditions", "unchecked"})
        @Override
        public String getText(Object key) {
            // Enum keys use enumMap; any other key, such as the String "LIMIT", is looked up in
            // fallback by its text.
            if (key instanceof Enum) {
                return enumMap.get((E) key);
            } else {
                return fallback.get(key.toString());
            }

        }
    }
}
