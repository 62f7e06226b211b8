package com.cylania.util;

import java.util.function.Function;

/**
 * A helper cache to apply a function if the value is not in the cache, applies LRU eviction policy.
 */
public class LruCache<K, V>
{
    private final LruMap<K, V> cache;
    private final Function<K, V> creator;

    public LruCache(int maxSize, Function<K, V> creator)
    {
        cache = new LruMap<>(maxSize);
        this.creator = creator;
    }

    /**
     * @param key key
     * @return the current or newly generated value
     */
    public V get(K key)
    {
        V value = cache.get(key);
        // A null value counts as a miss, so keys mapped to null run the creator on every get.
        return null != value ? value : refresh(key);
    }

    /**
     * @param key key
     * @return the current value
     */
    public V remove(K key)
    {
        return cache.remove(key);
    }

    /**
     * Clears the cache.
     */
    public void clear()
    {
        cache.clear();
    }

    /**
     * Always runs the creator and overwrites any cached value. LruTtlCache relies on this to
     * replace expired entries.
     */
    V refresh(K key)
    {
        V value = creator.apply(key);
        cache.put(key, value);
        return value;
    }
}
