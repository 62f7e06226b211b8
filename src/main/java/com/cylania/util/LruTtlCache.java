package com.cylania.util;

import java.util.function.Function;

import tasty.common.util.Tuple;

/**
 * A helper cache to apply a function if the value is not in the cache, applies LRU eviction policy, entries live
 * for specified duration, and are lazily refreshed upon access if expired.
 */
public class LruTtlCache<K, V>
{
    private final LruCache<K, Tuple<V, Long>> lruCache;

    public LruTtlCache(int maxSize, Function<K, V> creator, long ttl)
    {
        // Arguments evaluate left to right, so the expiry is stamped after the creator returns.
        // ttl counts in milliseconds from the end of creation.
        lruCache = new LruCache<>(maxSize, k -> Tuple.of(creator.apply(k), getExpiresAt(ttl)));
    }

    /**
     * @param key key
     * @return the current or newly generated value
     */
    public V get(K key)
    {
        return get(key, System.currentTimeMillis());
    }

    /**
     * Takes the access time as a parameter, so expiry is checked against the given clock value.
     */
    V get(K key, long accessedAt)
    {
        Tuple<V, Long> cached = lruCache.get(key);
        long expiresAt = cached.getSecond();
        // An access exactly at expiresAt still counts as fresh.
        boolean isExpired = accessedAt > expiresAt;
        return (isExpired ? lruCache.refresh(key) : cached).getFirst();
    }

    /**
     * @param key key
     * @return the current value
     */
    public V remove(K key)
    {
        Tuple<V, Long> tuple = lruCache.remove(key);
        return null == tuple ? null : tuple.getFirst();
    }

    /**
     * Clears the cache.
     */
    public void clear()
    {
        lruCache.clear();
    }

    private static long getExpiresAt(long ttl)
    {
        return System.currentTimeMillis() + ttl;
    }
}
