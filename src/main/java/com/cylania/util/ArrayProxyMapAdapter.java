/*
 * Lets code that expects a java.util.Map read an ArrayProxyMap's keyed items. Every call fetches
 * the unmodifiable lookup again, so later changes to the backing map show through.
 */
package com.cylania.util;

import java.util.AbstractMap;
import java.util.Set;

/**
 * A live, read-only {@link java.util.Map} view of an {@link ArrayProxyMap}'s key lookup.
 */
public class ArrayProxyMapAdapter<K, V> extends AbstractMap<K, V>
{
    /**
     * Held by reference; the adapter keeps no entries of its own.
     */
    private final ArrayProxyMap<K, V> arrayProxyMap;

    public ArrayProxyMapAdapter(ArrayProxyMap<K, V> arrayProxyMap)
    {
        this.arrayProxyMap = arrayProxyMap;
    }

    /**
     * get and containsKey are overridden so lookups go straight to the lookup map instead of
     * AbstractMap's linear scan over entrySet.
     */
    @Override
    public V get(Object key)
    {
        return arrayProxyMap.getLookupUnmodifiable().get(key);
    }

    @Override
    public boolean containsKey(Object key)
    {
        return arrayProxyMap.getLookupUnmodifiable().containsKey(key);
    }

    /**
     * AbstractMap builds size, iteration and equality on this set.
     */
    @Override
    public Set<Entry<K, V>> entrySet()
    {
        return arrayProxyMap.getLookupUnmodifiable().entrySet();
    }
}
