/*
 * Collects entries into one map through chained calls. The backing map is fixed at construction: a
 * LinkedHashMap from the public constructor, an EnumMap from enumMap.
 */
package tasty.common.util;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a map with chained calls. Null values are allowed. Without enumMap the map keeps
 * insertion order.
 */
public class MapBuilder<K, V> {

    private final Map<K, V> map;

    public MapBuilder() {
        this(new LinkedHashMap<>());
    }

    private MapBuilder(Map<K, V> map) {
        this.map = map;
    }

    /**
     * A builder backed by an EnumMap. The value class only fixes V.
     */
    public static <K extends Enum<K>, V> MapBuilder<K, V> enumMap(Class<K> keyClass, Class<V> valueClass) {
        // EnumMap needs the key class at runtime, and it rejects null keys.
        return new MapBuilder<>(new EnumMap<>(keyClass));
    }

    public MapBuilder<K, V> map(K key, V value) {
        map.put(key, value);
        return this;
    }

    /**
     * Maps each of the keys to the same value.
     */
    @SafeVarargs
    public final MapBuilder<K, V> valueForKeys(V value, K... keys) {
        // A key given twice just takes the value again; a LinkedHashMap keeps it at its first
        // position.
        for (K key : keys) {
            map.put(key, value);
        }
        return this;
    }

    /**
     * The built map itself, not a copy, so it should only be read.
     */
    public Map<K, V> build() {
        return map;
    }
}
