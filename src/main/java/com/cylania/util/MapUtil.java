/*
 * Static helpers for maps: a Map view over an ArrayProxyMap, and a default lookup that treats null
 * values as missing.
 */
package com.cylania.util;

import java.util.Map;

public final class MapUtil
{
    /**
     * The private constructor leaves only the static methods.
     */
    private MapUtil()
    {
    }

    /**
     * @return a live, read-only map view of the keyed items
     */
    public static <K, V> Map<K, V> asMap(ArrayProxyMap<K, V> arrayProxyMap)
    {
        return new ArrayProxyMapAdapter<>(arrayProxyMap);
    }

    /**
     * @return the value mapped to the key, or defaultValue when there is none
     */
    public static <K, V> V getOrDefault(Map<K, ? extends V> map, K key, V defaultValue)
    {
        // Unlike Map.getOrDefault, a key that is present with a null value also yields
        // defaultValue, because only the returned value is checked.
        V value = map.get(key);
        return null != value ? value : defaultValue;
    }
}
