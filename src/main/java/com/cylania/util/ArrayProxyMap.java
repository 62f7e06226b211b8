/*
 * Keeps an ordered list of items together with a hash map from each item's key to that item, so
 * items can be read by position or found by key. Every change is reported to observers through a
 * BouleArrayDelegate. Each mutating method follows the same order: it asks the delegate for an
 * event (start, remove count, add count), then changes content and lookup, then triggers the
 * event. Keys come from the KeyAccessor. Adding an item whose key is already present replaces the
 * old item at its position instead of appending a second one. Missing items can be built on demand
 * by a creator function.
 */
package com.cylania.util;

import androidx.annotation.NonNull;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleArrayDelegate;
import com.cylania.boule.BouleIntegerReadOnlyProperty;
import com.cylania.boule.DeferredBlock;
import com.cylania.boule.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class ArrayProxyMap<K, T> extends RequestState
	implements BouleArray<T>, RandomAccess
{
	// creator that refuses to create items
	private static final Function<Object, Object> NO_CREATOR = key -> {
		throw new UnsupportedOperationException();
	};
	
	/**
	 * Holds the observer lists and the size property; every observer method and every event below
	 * goes through it.
	 */
	private final BouleArrayDelegate<T> bouleArrayDelegate = new BouleArrayDelegate<>("ArrayProxyMap", this);
	
	private final KeyAccessor<K, ? super T> keyAccessor;
	private final Class<T> itemClass;
	private final List<T> content;
	private final Map<K, T> lookup;
	/**
	 * Never null, because the constructor passes it through requireNonNull; noCreator() gives a
	 * creator that throws instead.
	 */
	@NonNull
	private final Function<K, T> creator;
	
	public ArrayProxyMap(Class<T> itemClass, KeyAccessor<K,? super T> keyAccessor, Supplier<T> supplier)
	{
		this(itemClass, 10, keyAccessor, supplier);
	}

	/**
	 * Turns the supplier into a creator that builds a fresh item and then writes the requested key
	 * into it through the KeyAccessor.
	 */
	public ArrayProxyMap(Class<T> itemClass, int size, KeyAccessor<K,? super T> keyAccessor, Supplier<T> supplier)
	{
		this(itemClass, size, keyAccessor, key -> {
			T item = supplier.get();
			keyAccessor.set(item, key);
			return item;
		});
	}
	
	public ArrayProxyMap(Class<T> itemClass, KeyAccessor<K,? super T> keyAccessor, Function<K, T> creator){
		this(itemClass, 10, keyAccessor, creator);
	}
	
	/**
	 * size is only the initial capacity of both the list and the map; the shorter constructors
	 * pass 10.
	 */
	public ArrayProxyMap(Class<T> itemClass, int size, KeyAccessor<K,? super T> keyAccessor, Function<K, T> creator)
	{
		this.keyAccessor = keyAccessor;
		this.itemClass = itemClass;
		this.content = new ArrayList<>(size);
		this.lookup = new HashMap<>(size);
		this.creator = Objects.requireNonNull(creator);
	}
	
	@Override
	public Observer<ArrayEvent<T>> addArrayBeforeObserver(Observer<ArrayEvent<T>> observer){
		bouleArrayDelegate.addArrayBeforeObserver(observer);
		return observer;
	}
	
	@Override
	public void removeArrayBeforeObserver(Observer<ArrayEvent<T>> observer){
		bouleArrayDelegate.removeArrayBeforeObserver(observer);
	}
	
	@Override
	public Observer<ArrayEvent<T>> addArrayObserver(Observer<ArrayEvent<T>> observer){
		bouleArrayDelegate.addArrayObserver(observer);
		return observer;
	}
	
	@Override
	public void removeArrayObserver(Observer<ArrayEvent<T>> observer){
		bouleArrayDelegate.removeArrayObserver(observer);
	}
	
	@Override
	public ArrayEvent<T> willTriggerArrayEvent(int start, int removeCount, int addCount){
		return bouleArrayDelegate.willTriggerArrayEvent(start, removeCount, addCount);
	}
	
	@Override
	public void trigger(ArrayEvent<T> event){
		bouleArrayDelegate.trigger(event);
	}
	
	public K extractKey(T item)
	{
		return this.keyAccessor.get(item);
	}

	@JsMethod
	public T findByKey(K key)
	{
		return this.lookup.get(key);
	}
	
	@JsMethod
	public Collection<T> findByKeys(Collection<K> keys){
		List<T> result = new ArrayList<>(keys.size());
		for(K key : keys){
			T item = this.findByKey(key);
			if(null != item){
				result.add(item);
			}
		}
		
		return result;
	}

	@JsProperty(name = "keySet")
	public Set<K> keySet()
	{
		// Returns the map's own key view, which follows later additions and removals;
		// ArrayProxyMapSyncUtil reads it while entries are being appended.
		return this.lookup.keySet();
	}
	
	public T createItem(K key)
	{
		return this.creator.apply(key);
	}
	
	/**
	 * Uses the given creator instead of the stored one and stores the new item under key as
	 * passed, without reading the key back from the item. On a hit nothing is created and no event
	 * fires.
	 */
	public T findByKeyElseCreate(K key, Function<K, T> creator)
	{
		T item = this.lookup.get(key);
		if (null != item)
		{
			return item;
		}
		// else, not found, so create and return that instead
		item = creator.apply(key);

		// The event is requested before the append, at index size() with one item added; with
		// three items present that is start 3, remove 0, add 1.
		ArrayEvent<T> event = willTriggerArrayEvent(content.size(), 0, 1);
		this.content.add(item);
		lookup.put(key, item);
		trigger(event);

		return item;
	}
	
	public T findByKeyElseCreate(K key)
	{
		T item = this.lookup.get(key);
		if (null != item)
		{
			return item;
		}
		// else, not found, so create and return that instead
		item = this.createItem(key);

		ArrayEvent<T> event = willTriggerArrayEvent(content.size(), 0, 1);
		this.content.add(item);
		lookup.put(key, item);
		trigger(event);

		return item;
	}
	
	/**
	 * Returns false without an event when the key is unknown. indexOf finds the first item that
	 * compares equal, and the identity check after removal confirms that the item taken out is the
	 * mapped instance.
	 */
	public boolean removeByKey(K key)
	{
		T item = this.lookup.remove(key);
		if (item == null)
		{
			return false;
		}
		int index = this.content.indexOf(item);
		if (index < 0) {
			throw new IllegalStateException("Trying to remove key " + key + ", but item " + item + "not in array");
		}
		ArrayEvent<T> event = willTriggerArrayEvent(index, 1, 0);
		T removeItem = this.content.remove(index);
		if (removeItem != item)
		{
			throw new IllegalStateException("Tried to removeByKey " + key + ":" + item + ", but got a different item at index " + index + removeItem);
		}
		trigger(event);
		return true;
	}

	// part of collection contract:
	@Override
	public boolean contains(Object o)
	{
		// Membership is decided by key, not by equality: any object whose extracted key is present
		// counts as contained.
		return lookup.containsKey(extractKey((T) o));
	}

	@Override
	public boolean add(T newItem)
	{
		if (null == newItem)
		{
			throw new IllegalArgumentException("Null items not supported");
		}
		K key = extractKey(newItem);
		if (null == key)
		{
			throw new IllegalArgumentException("Null item key not supported");
		}
		T previous = this.lookup.put(key, newItem);
		// Replacement keeps the old position. With content [a1, b] and a2 sharing a1's key,
		// content becomes [a2, b], the event covers index 0 with one removed and one added, and
		// size stays 2.
		if (previous != null)
		{
			int index = this.content.indexOf(previous);
			if (index < 0)
			{
				throw new IllegalStateException("Adding " + key + " and got previous " + previous + ", but previous not in array");
			}
			// The four-argument form with true is used wherever an item is replaced in place
			// rather than appended or removed.
			ArrayEvent<T> event = bouleArrayDelegate.willTriggerArrayEvent(index, 1, 1, true);
			this.content.set(index, newItem);
			trigger(event);
		}
		else
		{
			ArrayEvent<T> event = willTriggerArrayEvent(content.size(), 0, 1);
			this.content.add(newItem);
			trigger(event);
		}
		return true;
	}

	@Override
	public void add(int location, T e)
	{
		if (null == e){
			throw new IllegalArgumentException("Null items not supported");
		}
		K key = extractKey(e);
		T previous = this.lookup.put(key, e);
		// Only an item with a new key is inserted at location; an item whose key already exists
		// goes to the old item's index, and location is ignored.
		if (previous != null)
		{
			// replace the existing item with the same key in place
			int index = this.content.indexOf(previous);
			ArrayEvent<T> event = bouleArrayDelegate.willTriggerArrayEvent(index, 1, 1, true);
			this.content.set(index, e);
			trigger(event);
		}
		else
		{
			ArrayEvent<T> event = willTriggerArrayEvent(location, 0, 1);
			this.content.add(location, e);
			trigger(event);
		}
	}

	@Override
	public boolean remove(Object o)
	{
		K key = extractKey((T) o);
		return removeByKey(key);
	}
	
	@Override
	public T remove(int location)
	{
		ArrayEvent<T> event = willTriggerArrayEvent(location, 1, 0);
		T previous = this.content.remove(location);
		K key = extractKey(previous);
		lookup.remove(key);
		trigger(event);
		return previous;
	}
	
	@Override
	public void remove(int startIndex, int endIndex)
	{
		// endIndex is exclusive: remove(2, 5) removes indices 2, 3 and 4, a count of 3, under one
		// event.
		int removeCount = endIndex - startIndex;
		ArrayEvent<T> event = willTriggerArrayEvent(startIndex, removeCount, 0);
		// The list iterator removes at its cursor, so each step takes the next item of the range
		// without adjusting indices by hand.
		ListIterator<T> iter = content.listIterator(startIndex);
		for (int i = 0; i < removeCount; ++i)
		{
			T value = iter.next();
			K key = extractKey(value);
			lookup.remove(key);
			iter.remove();
		}
		trigger(event);
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{
		for (Object o : c)
		{
			K key = extractKey((T) o);
			if (!lookup.containsKey(key))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Items whose key already exists are replaced one by one through add, each with its own event.
	 * The new keys are then appended together under a single event at the old end. Within
	 * incoming, repeated new keys collapse in the LinkedHashMap: the later item wins but keeps the
	 * first one's place. Returns true even when nothing changed.
	 */
	public boolean appendUnique(Collection<? extends T> incoming){
		Map<K, T> newEntries = new LinkedHashMap<>(incoming.size());
		for(T newValue : incoming){
			K key = extractKey(newValue);
			if(containsKey(key)){
				add(newValue);
			}else{
				newEntries.put(key, newValue);
			}
		}
		
		// The replacements above do not change size, so start is the index of the first appended
		// item.
		int start = size();
		int addCount = newEntries.size();
		
		ArrayEvent<T> event = willTriggerArrayEvent(start, 0, addCount);
		lookup.putAll(newEntries);
		content.addAll(newEntries.values());
		trigger(event);
		
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> c)
	{
		// Each item goes through add, so every item fires its own event and a repeated key
		// replaces the earlier item.
		for (T o : c)
		{
			add(o);
		}
		return true;
	}
	
	@Deprecated
	@Override
	public boolean addAll(int location, Collection<? extends T> source)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		boolean changed = false;
		for (Object o : c)
		{
			// Removal is by key, so an object counts when its key is present, even if it is a
			// different instance.
			if (remove(o))
			{
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		// Starts from a copy of every current key and strikes out the keys found in the argument;
		// whatever remains is removed key by key, with one event each. Keys {a, b, c} and an
		// argument holding items keyed a and x leave b and c to remove.
		Set<K> keysToRemove = new HashSet<>(lookup.keySet());
		for (Object o : c)
		{
			K key = extractKey((T) o);
			keysToRemove.remove(key);
		}
		if (keysToRemove.isEmpty())
		{
			return false;
		}
		for (K key : keysToRemove)
		{
			removeByKey(key);
		}
		return true;
	}
	
	// not part of the Collection interface:
	
	@Override
	public void addObject(T item)
	{
		add(item);
	}
	@Override
	public void addObjects(Collection<T> objects)
	{
		addAll(objects);
	}
	
	@Override
	public void removeObject(T item)
	{
		remove(item);
	}
	@Override
	public void removeObjects(Collection<T> objects)
	{
		removeAll(objects);
	}
	@Override
	public void removeAllObjects()
	{
		clear();
	}
	
	@Override
	public T getFirstObject(){
		if(this.content.isEmpty()){
			return null;
		}
		return this.content.get(0);
	}
	
	@Override
	public T getLastObject(){
		if(this.content.isEmpty()){
			return null;
		}
		return this.content.get(this.content.size()-1);
	}
	
	@JsProperty(name = "values")
	public List<T> values()
	{
		// Returns the backing list itself, not a copy: changes made through it, or through the
		// list iterators below, reach content without updating lookup or firing events.
		return content;
	}
	
	//other collection
	@Override
	public int size()
	{
		return content.size();
	}
	@Override
	public BouleIntegerReadOnlyProperty sizeProperty(){
		return bouleArrayDelegate.sizeProperty();
	}

	@Override
	public boolean isEmpty()
	{
		return content.isEmpty();
	}

	/**
	 * Removal through this iterator throws, so iteration cannot drop an item from content while
	 * lookup keeps its key.
	 */
	@Override
	public Iterator<T> iterator()
	{
		Iterator<T> iter = content.iterator();
		return new Iterator<T>()
		{
			@Override
			public boolean hasNext()
			{
				return iter.hasNext();
			}

			@Override
			public T next()
			{
				return iter.next();
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public Object[] toArray()
	{
		return content.toArray();
	}

	@Override
	public <R> R[] toArray(R[] a)
	{
		return content.toArray(a);
	}
	
	@Override
	public void clear()
	{
		// One event reports the removal of every item from index 0; on an empty instance it
		// reports zero removed.
		ArrayEvent<T> event = willTriggerArrayEvent(0, content.size(), 0);
		content.clear();
		lookup.clear();
		trigger(event);
	}
	
	public KeyAccessor<K, ? super T> getKeyAccessor()
	{
		return this.keyAccessor;
	}
	
	public Class<T> getClazz()
	{
		return this.itemClass;
	}
	
	//List
	@Override
	public T get(int location){
		return content.get(location);
	}
	@Override
	public int indexOf(Object object){
		return content.indexOf(object);
	}
	@Override
	public int lastIndexOf(Object object){
		return content.lastIndexOf(object);
	}
	@Override
	public ListIterator<T> listIterator(){
		return content.listIterator();
	}
	@Override
	public ListIterator<T> listIterator(int location){
		return content.listIterator(location);
	}
	@Override
	public T set(int location, T object){
		K objectKey = extractKey(object);
		// If the key already belongs to the item at location, that item is replaced under the same
		// key. If the key is new, the old item's key leaves lookup and the new one is mapped. A
		// key held by an item at another index is rejected before any event is requested.
		if(containsKey(objectKey)){// the object's key is already in the map
			if(lookup.get(objectKey) != this.content.get(location)){
				throw new IllegalArgumentException("Key " + objectKey + " already belongs to an item at another index than " + location);
			}
			ArrayEvent<T> event = bouleArrayDelegate.willTriggerArrayEvent(location, 1, 1, true);
			T previous = this.content.get(location);
			this.content.set(location, object);
			lookup.remove(extractKey(previous));
			lookup.put(objectKey, object);
			trigger(event);
			return previous;
		}else{
			ArrayEvent<T> event = bouleArrayDelegate.willTriggerArrayEvent(location, 1, 1, true);
			T previous = this.content.get(location);
			this.content.set(location, object);
			K previousKey = extractKey(previous);
			lookup.remove(previousKey);
			lookup.put(objectKey, object);
			trigger(event);
			return previous;
		}
	}
	@Override
	public void sort(Comparator<? super T> comparator){
		// Sorting is reported as removing and re-adding every item: for five items, start 0,
		// remove 5, add 5.
		ArrayEvent<T> event = willTriggerArrayEvent(0, content.size(), content.size());
		Collections.sort(content, comparator);
		trigger(event);
	}
	
	@Override
	public List<T> subList(int start, int end){
		// A read-only view that follows later changes to content but cannot modify it.
		return Collections.unmodifiableList(content.subList(start, end));
	}
	
	//additional
	public void removeByKeys(Collection<K> symbolsToRemove)
	{
		for (K symbol : symbolsToRemove)
		{
			removeByKey(symbol);
		}
	}
	
	public boolean containsKey(K key)
	{
		return lookup.containsKey(key);
	}
	
	@JsProperty(name = "entrySet")
	public Set<Map.Entry<K, T>> entrySet()
	{
		return lookup.entrySet();
	}

	@Override
	public String toString()
	{
		return "ArrayProxyMap{" +
				"content=" + content +
				", itemClass=" + itemClass +
				", keyAccessor=" + keyAccessor +
				'}';
	}

	public Function<K, T> getCreator()
	{
		return this.creator;
	}
	
	@NonNull
	@Override
	public DeferredBlock beginPropertyChanges()
	{
		// Returns the no-op block, and endPropertyChanges does nothing, so changes are not
		// batched; each mutation fires its events immediately.
		return DeferredBlock.NO_OP;
	}
	
	@Override
	public void endPropertyChanges()
	{
	
	}
	
	public Map<K, T> getLookupUnmodifiable()
	{
		// A read-only view of lookup that still reflects later changes.
		return Collections.unmodifiableMap(this.lookup);
	}

	@SuppressWarnings("unchecked")
	public static <K, T> Function<K, T> noCreator()
	{
		// The double cast lets the single shared NO_CREATOR serve any key and item types. An
		// instance built with it throws UnsupportedOperationException from createItem and from the
		// one-argument findByKeyElseCreate on a missing key.
		return (Function<K, T>) (Function<?, ?>) NO_CREATOR;
	}
	
	@Override
	public void setAll(Collection<? extends T> items)
	{
		// Null is rejected before clear, so the contents stay intact. Otherwise clear fires one
		// event, and addAll then fires one event per item.
		if (null == items)
		{
			throw new NullPointerException();
		}
		clear();
		addAll(items);
	}
}
