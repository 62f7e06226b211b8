/*
 * Lets generic containers read or assign an item's key without knowing the item type.
 */
package com.cylania.util;

/**
 * Reads and assigns the key that identifies an item, as used by {@link ArrayProxyMap}.
 *
 * @param <K> the key type
 * @param <T> the item type
 */
public interface KeyAccessor<K, T>
{
    K get(T object);

    void set(T object, K key);
}
