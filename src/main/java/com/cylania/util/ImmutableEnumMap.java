/*
 * Read-only map keyed by an enum, stored as a flat array with two slots per constant: the key at
 * ordinal × 2 and its value right after it. The constructor takes alternating key and value
 * arguments and rejects an empty, odd-length or oversized list and duplicate keys; the values
 * array only sizes the table. Lookup is a direct index read, and iteration through
 * ImmutableMapIterator follows ordinal order.
 */
package com.cylania.util;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.Map;

public class ImmutableEnumMap<K extends Enum<K>, V> implements ImmutableMap<K, V>
{
  public static <K extends Enum<K>, V> ImmutableEnumMap<K, V> createForStrings( K[] enumValues, Object... keyValuePairs )
  {
    return new ImmutableEnumMap<>( enumValues, (Class<V>) (Class<?>) String.class, keyValuePairs );
  }

  public static <K extends Enum<K>, V> ImmutableEnumMap<K,V> create( K[] enumValues, Class<V> valueClz,
      Object... keyValuePairs )
  {
    return new ImmutableEnumMap<>( enumValues, valueClz, keyValuePairs );
  }

  private final Object[] entries;
  private final int size;

  private ImmutableEnumMap( K[] enumValues, Class<V> valueClz, Object... keyValuePairs )
  {
    if ( keyValuePairs.length == 0 )
    {
      throw new IllegalArgumentException( "Key-value pair empty" );
    }

    if ( keyValuePairs.length % 2 != 0 )
    {
      throw new IllegalArgumentException( "Key value pairs length is odd" );
    }

    // At most one pair per constant: three constants allow six arguments.
    if ( keyValuePairs.length > enumValues.length * 2 )
    {
      throw new IllegalArgumentException( "More pair entries defined than possible enum values" );
    }

    this.size = keyValuePairs.length >> 1;
    this.entries = new Object[ enumValues.length * 2 ];
    for ( int i = 0; i < keyValuePairs.length; i += 2 )
    {
      // A null key throws NullPointerException in calcIndex; a null value is stored and reads back
      // the same as an absent key.
      K key = (K) keyValuePairs[ i ];
      V value = (V) keyValuePairs[ i + 1 ];
      final int index = calcIndex( key );
      Object entryKey = entries[ index ];
      if ( null != entryKey )
      {
        throw new IllegalArgumentException( "Duplicate key: " + key );
      }
      this.entries[ index ] = key;
      this.entries[ index + 1 ] = value;
    }
  }

  @Override
  public V get( K key )
  {
    if ( null == key )
    {
      return null;
    }

    final int index = calcIndex( key );
    Object entryKey = entries[ index ];
    if ( null == entryKey )
    {
      return null;
    }
    else if ( !entryKey.equals( key ) )
    {
      // A key of another enum type whose ordinal lands on a filled slot raises this; on an empty
      // slot get just returns null.
      throw new IllegalStateException( "Mismatch key, passed in " + key + ", expected: " + entryKey);
    }
    return (V) entries[ index + 1 ];
  }

  private int calcIndex( K key )
  {
    // Ordinal 3 maps to slot 6, with its value in slot 7.
    return key.ordinal() << 1;
  }

  @Override
  public int size()
  {
    return size;
  }

  @NonNull
  @Override
  public Iterator<Map.Entry<K, V>> iterator()
  {
    return new ImmutableMapIterator<>( entries );
  }
}
