package com.cylania.util;

/**
 * A {@link KeyAccessor} for items keyed by a String.
 */
public interface StringKeyAccessor<T> extends KeyAccessor<String, T>
{
}
