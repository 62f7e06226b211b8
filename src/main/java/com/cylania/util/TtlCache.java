/*
 * Caches values per key, creating missing ones on demand through the creator function and giving
 * each entry an expiry of the current run-loop time plus ttl. Every read refreshes that expiry. A
 * repeating run-loop interval, scheduled in the constructor, sweeps out expired entries and passes
 * their values to removedCallback. tearDown empties the map and cancels that interval.
 */
package com.cylania.util;

import com.cylania.boule.TearDownable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import tasty.runloop.Interval;
import tasty.runloop.RunLoop;

public class TtlCache<K, V> implements TearDownable {

	static class TtlEntry<V> {
		final V value;
		final long expiresAt;
		TtlEntry(V key, long expiresAt) {
			this.value = key;
			this.expiresAt = expiresAt;
		}

		public V getValue() {
			return value;
		}
	}

	private final Map<K, TtlEntry<V>> cache = new HashMap<>();
	private final long ttl;

	private Function<K, V> creator;
	private final Interval interval;
	private final RunLoop runLoop;
	private final Consumer<List<V>> removedCallback;


	public TtlCache(RunLoop runLoop, long ttl, Function<K, V> creator, Consumer<List<V>> removedCallback) {
		this.runLoop = runLoop;
		this.removedCallback = removedCallback;
		this.creator = creator;
		this.ttl = ttl;

		// The sweep period equals ttl, so an entry is dropped only at the first sweep at or after
		// its expiry. For example, with a ttl of 1000, an entry read at time 10 expires at 1010,
		// so a sweep at 1000 leaves it in place.
		interval = runLoop.interval(ttl, this::checkExpirations);
		interval.schedule();
	}

	private void checkExpirations() {
		final long now = runLoop.getCurrentTimeMillis();

		/// collect the (K, V) pairs that have expired
		final List<Map.Entry<K, TtlEntry<V>>> keysToRemove = cache.entrySet()
				.stream()
				.filter(entry -> {
					TtlEntry<V> v = entry.getValue();
					// An entry whose expiry equals the current time counts as expired.
					return v.expiresAt <= now;
				})
				.collect(Collectors.toList());

		// Expired entries are collected first and removed in a second pass, so the map is not
		// changed while its entry set is being streamed. The callback then runs on every sweep,
		// even when the list is empty.
		final List<V> removedValues = keysToRemove.stream()
				.map(entry -> {
							cache.remove(entry.getKey());
							return entry.getValue().value;
						}
				)
				.collect(Collectors.toList());

		/// notify that we removed some values from the cache
		removedCallback.accept(removedValues);
	}

	public V get(K key) {
		// compute either builds a new value with creator or keeps the existing one, and in both
		// cases stores a fresh entry with a new expiry, so a key that is read often never expires.
		TtlEntry<V> entry = cache.compute(key, (k, ttlEntry) -> {
			if (null == ttlEntry) {
				// value does not exist
				return new TtlEntry<>(creator.apply(k), getExpiresAt());
			}

			// update value with a expire time extension
			return new TtlEntry<>(ttlEntry.value, getExpiresAt());
		});

		// compute will return a new object if it creates/updates
		return entry.value;
	}

	/**
	 * Removal here and in clear does not call removedCallback; only the sweep does.
	 */
	public V remove(K key) {
		final TtlEntry<V> tuple = cache.remove(key);
		return null == tuple ? null : tuple.value;
	}

	public void clear() {
		cache.clear();
	}

	private long getExpiresAt() {
		return runLoop.getCurrentTimeMillis() + ttl;
	}

	@Override
	public void tearDown() {
		clear();
		interval.cancel();
	}
}
