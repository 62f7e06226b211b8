/*
 * Keeps a two-way map as two HashMaps, one from key to value and one from value to key, and
 * updates both on put, remove and iterator removal. getKeyFor and getValueFor look up each
 * direction directly. Static helpers build instances from a MapBuilder or from enum constants,
 * mapping each constant to a string, by default its name().
 */
package com.cylania.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import tasty.common.util.MapBuilder;

public class BiMap<K, V> extends AbstractMap<K, V> {

	public static <K, V> BiMap<K, V> from(MapBuilder<K, V> builder) {
		return new BiMap<>(builder.build());
	}

	public static class EnumBuilder<E extends Enum<E>> {
		private final MapBuilder<E, String> keyToValue;

		EnumBuilder(Class<E> enumClass) {
			keyToValue = MapBuilder.enumMap(enumClass, String.class);
		}

		public EnumBuilder<E> map(E[] keys) {
			for (E key : keys) {
				map(key);
			}
			return this;
		}

		/**
		 * Uses the constant's name(); e.g. a constant RED gets the value "RED".
		 */
		public EnumBuilder<E> map(E key) {
			return map(key, key.name());
		}

		public EnumBuilder<E> map(E key, String value) {
			keyToValue.map(key, value);
			return this;
		}

		public BiMap<E,String> done() {
			return from(keyToValue);
		}
	}

	public static <E extends Enum<E>> EnumBuilder<E> enums(Class<E> enumClass) {
		return new EnumBuilder<>(enumClass);
	}

	public static <E extends Enum<E>> BiMap<E, String> toBiMap(E[] values) {
		// values must be non-empty, since the enum class comes from values[0]. So the class-based
		// overload needs an enum with at least one constant.
		return enums(values[0].getDeclaringClass()).map(values).done();
	}

	public static <E extends Enum<E>> BiMap<E, String> toBiMap(Class<E> enumClz) {
		return toBiMap(enumClz.getEnumConstants());
	}

	private final Map<K,V> keyToValue;
	private final Map<V, K> valueToKey;

	public BiMap() {
		this(16);
	}

	public BiMap(int size) {
		keyToValue = new HashMap<>(size);
		valueToKey = new HashMap<>(size);
	}

	/**
	 * If two keys share a value, the reverse map keeps whichever entry the HashMap iterates last,
	 * so getKeyFor returns one of those keys.
	 */
	public BiMap(Map<K, V> underlyingMap) {
		keyToValue = new HashMap<>(underlyingMap);
		valueToKey = new HashMap<>(underlyingMap.size());
		for (Entry<K, V> entry : keyToValue.entrySet()) {
			valueToKey.put(entry.getValue(), entry.getKey());
		}
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return new AbstractSet<Entry<K, V>>() {
			@Override
			public Iterator<Entry<K, V>> iterator() {
				Iterator<Entry<K, V>> it = keyToValue.entrySet().iterator();
				return new Iterator<Entry<K, V>>() {
					private Entry<K, V> last;

					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public Entry<K, V> next() {
						last = it.next();
						return last;
					}

					@Override
					public void remove() {
						it.remove();
						// The two-argument remove drops the reverse entry only while it still
						// points at the removed key.
						valueToKey.remove(last.getValue(), last.getKey());
					}
				};
			}

			@Override
			public int size() {
				return keyToValue.size();
			}
		};
	}

	public K getKeyFor(V value) {
		return valueToKey.get(value);
	}

	public V getValueFor(K key) {
		return keyToValue.get(key);
	}

	@Override
	public V put(K key, V value) {
		V prevValue = keyToValue.put(key, value);
		// drop the reverse entry of the replaced value
		if (prevValue != null) {
			valueToKey.remove(prevValue, key);
		}
		valueToKey.put(value, key);
		return prevValue;
	}

	@Override
	public V remove(Object key) {
		V value = keyToValue.remove(key);
		valueToKey.remove(value);
		return value;
	}

	@Override
	public boolean containsKey(Object key) {
		return keyToValue.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		// Answered from the reverse map as a hash lookup, not by scanning entries.
		return valueToKey.containsKey(value);
	}
}
