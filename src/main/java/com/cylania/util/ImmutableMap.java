/*
 * Read-only map interface whose entries iterate as Map.Entry objects, with helpers to copy them
 * into mutable maps, plus an open-addressing implementation for arbitrary keys. Every create
 * factory builds Impl from alternating key and value arguments; the keyExtractor variant first
 * derives each key from its value. Impl and ImmutableEnumMap share the flat key/value array
 * layout, so both iterate through ImmutableMapIterator.
 */
package com.cylania.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface ImmutableMap<K, V> extends Iterable<Map.Entry<K, V>>
{
  /**
   * A key mapped to null and an absent key both give an empty Optional.
   */
  default @NonNull Optional<V> getOpt( K key )
  {
    return Optional.ofNullable( get( key ) );
  }

  @Nullable V get( K key );

  int size();

  /**
   * Overwrites equal keys already in target and returns the same target for chaining.
   */
  default Map<K,V> copyTo( Map<K,V> target )
  {
    for ( Map.Entry<K,V> entry : this )
    {
      target.put( entry.getKey(), entry.getValue() );
    }
    return target;
  }

  default Map<K,V> toMutableMap()
  {
    return copyTo( new HashMap<>( size() ) );
  }

  static <E> ImmutableMap<E,E> create( Class<E> keyValueClz, E ... keyValuePairs )
  {
    return new Impl<>( keyValueClz, keyValueClz, keyValuePairs );
  }

  static <K,V> ImmutableMap<K,V> create( Class<K> keyClz, Class<V> valueClz, Object ... keyValuePairs )
  {
    return new Impl<>( keyClz, valueClz, keyValuePairs );
  }

  @SafeVarargs
  static <K,V> ImmutableMap<K,V> create( Class<K> keyClz, Class<V> valueClz, Function<V,K> keyExtractor, V ... values )
  {
    final Object[] keyValuePairs = new Object[ values.length * 2 ];
    for ( int i = 0; i < values.length; i++ )
    {
      V value = values[ i ];
      K key = keyExtractor.apply( value );
      final int pairIndex = i * 2;
      keyValuePairs[ pairIndex ] = key;
      keyValuePairs[ pairIndex + 1] = value;
    }
    return create( keyClz, valueClz, keyValuePairs );
  }

  class Impl<K, V> implements ImmutableMap<K, V>
  {

    private final Object[] entries;
    private final int size;

    private Impl( Class<K> keyClz, Class<V> valueClz, Object... keyValuePairs )
    {
      if ( keyValuePairs.length == 0 )
      {
        throw new IllegalArgumentException( "Key-value pair empty" );
      }

      if ( keyValuePairs.length % 2 != 0 )
      {
        throw new IllegalArgumentException( "Key value pairs length is odd" );
      }

      // open addressing with linear probing; the table is twice the number of pairs, so it never fills
      this.size = keyValuePairs.length >> 1;
      // With 3 pairs the array has 12 slots forming 6 buckets, so at least 3 buckets stay empty,
      // which ends every probe in get.
      this.entries = new Object[ keyValuePairs.length * 2 ];
      for ( int i = 0; i < keyValuePairs.length; )
      {
        // A null key throws NullPointerException from hashCode in calcInitialIndex.
        K key = (K) keyValuePairs[ i ];
        V value = (V) keyValuePairs[ i + 1 ];
        int index = calcInitialIndex( key );
        while ( true )
        {
          Object entryKey = entries[ index ];
          if ( null == entryKey )
          {
            this.entries[ index ] = key;
            this.entries[ index + 1 ] = value;
            i += 2;
            break;
          }
          else if ( !entryKey.equals( key ) )
          {
            // Moves one bucket (two slots) on, wrapping to slot 0 at the end.
            index += 2;
            if ( index == entries.length )
            {
              index = 0;
            }
            continue;
          }
          throw new IllegalArgumentException( "Duplicate key: " + key );
        }
      }
    }

    @Override
    public V get( K key )
    {
      if ( null == key )
      {
        return null;
      }

      int index = calcInitialIndex( key );
      while ( true )
      {
        Object entryKey = entries[ index ];
        // An empty bucket ends the probe: nothing is ever removed, so the key was never inserted.
        if ( null == entryKey )
        {
          return null;
        }
        else if ( !entryKey.equals( key ) )
        {
          index += 2;
          if ( index == entries.length )
          {
            index = 0;
          }
          continue;
        }
        return (V) entries[ index + 1 ];
      }
    }

    private int calcInitialIndex( Object key )
    {
      // floorMod keeps negative hash codes in range, so hash -7 with 6 buckets gives bucket 5,
      // slot 10.
      return Math.floorMod( key.hashCode(), entries.length >> 1 ) << 1;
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
}
