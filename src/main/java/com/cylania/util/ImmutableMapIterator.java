/*
 * Walks the flat key/value arrays of the ImmutableMap implementations, skipping buckets whose key
 * slot is null and returning each filled pair as a read-only Map.Entry.
 */
package com.cylania.util;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

class ImmutableMapIterator<K,V> implements Iterator<Map.Entry<K,V>>
{
  private final Object[] entries;

  private int index = 0;

  ImmutableMapIterator( Object[] entries )
  {
    this.entries = entries;
  }

  @Override
  public boolean hasNext()
  {
    // Scans on a copy of index so hasNext never moves the cursor; each call repeats the scan.
    int tempIndex = index;
    while ( tempIndex < entries.length && entries[ tempIndex ] == null )
    {
      tempIndex += 2;
    }
    return tempIndex < entries.length;
  }

  @Override
  public Map.Entry<K,V> next()
  {
    while ( index < entries.length && entries[ index ] == null )
    {
      index += 2;
    }
    K key = (K) entries[ index ];
    if ( null == key )
    {
      throw new NoSuchElementException();
    }
    V value = (V) entries[ index + 1 ];
    Map.Entry<K,V> entry = new ImmutableEntry<>( key, value );
    // Steps past the returned bucket so the next call scans on from the following one.
    index += 2;
    return entry;
  }

  private static class ImmutableEntry<K,V> implements Map.Entry<K,V>
  {
    private final K key;
    private final V value;

    public ImmutableEntry( K key, V value )
    {
      this.key = key;
      this.value = value;
    }

    @Override
    public K getKey()
    {
      return key;
    }

    @Override
    public V getValue()
    {
      return value;
    }

    @Override
    public V setValue( V value )
    {
      // Entries hold their own key and value, so nothing could reach the array anyway; setValue
      // always throws.
      throw new UnsupportedOperationException();
    }
  }
}
