/*
 * A single-method setter, usable as a lambda or a method reference.
 */
package com.cylania.util;

/**
 * Assigns a value under a key.
 */
@FunctionalInterface
public interface PropertySetter<K, V>
{
    void set(K key, V value);
}
