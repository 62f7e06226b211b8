/*
 * A List that wraps a backing list and reports each mutation to BouleArray observers. Each
 * mutating method first asks the delegate for an ArrayEvent describing the start index, deletion
 * count and insert count, then changes content, then triggers that event. Reads forward straight
 * to content. Bulk operations are built from the single-item ones or from one ranged event. The
 * iterator refuses removal, and property-change blocks are no-ops.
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
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.ListUtil;

/**
 * Forwards array methods to a wrapped list and converts observers to BouleArray
 */
public class ArrayProxy<T> extends RequestState implements BouleArray<T>, RandomAccess {

  /**
   * Holds the observers and the size property; events are created and triggered through it.
   */
  private final BouleArrayDelegate<T> bouleArrayDelegate = new BouleArrayDelegate<>("ArrayProxy",this);
  private final List<T> content;

  public ArrayProxy() {
    this(new ArrayList<>());
  }

  public ArrayProxy(int size) {
    this(new ArrayList<>(size));
  }

  public ArrayProxy(List<T> content) {
    // The given list is used directly, not copied, so changes made to it elsewhere produce no
    // events.
    this.content = content;
  }

  public ArrayProxy(Collection<T> content) {
    // Copies the collection; a List argument selects the constructor above instead.
    this(new ArrayList<>(content));
  }

  @Override
  public Observer<ArrayEvent<T>> addArrayBeforeObserver(Observer<ArrayEvent<T>> observer) {
    bouleArrayDelegate.addArrayBeforeObserver(observer);
    return observer;
  }

  @Override
  public void removeArrayBeforeObserver(Observer<ArrayEvent<T>> observer) {
    bouleArrayDelegate.removeArrayBeforeObserver(observer);
  }

  @Override
  public Observer<ArrayEvent<T>> addArrayObserver(Observer<ArrayEvent<T>> observer) {
    bouleArrayDelegate.addArrayObserver(observer);
    return observer;
  }

  @Override
  public void removeArrayObserver(Observer<ArrayEvent<T>> observer) {
    bouleArrayDelegate.removeArrayObserver(observer);
  }

  @Override
  public ArrayEvent<T> willTriggerArrayEvent(int start, int numDeletions, int numInserts) {
    return bouleArrayDelegate.willTriggerArrayEvent(start, numDeletions, numInserts);
  }

  @Override
  public void trigger(ArrayEvent<T> arrayEvent) {
    bouleArrayDelegate.trigger(arrayEvent);
  }

  @NonNull
  @Override
  public DeferredBlock beginPropertyChanges() {
    return DeferredBlock.NO_OP;
  }

  @Override
  public void endPropertyChanges() {
    // no op
  }

  @JsProperty
  public List<T> getContent() {
    return content;
  }

  @JsMethod
  @Override
  public void addObject(T object) {
    add(object);
  }

  @JsMethod
  @Override
  public void addObjects(Collection<T> objects) {
    addAll(objects);
  }

  @JsMethod
  @Override
  public void removeObject(T object) {
    remove(object);
  }

  @JsMethod
  @Override
  public void removeObjects(Collection<T> objects) {
    removeAll(objects);
  }

  @JsMethod
  @Override
  public void removeAllObjects() {
    clear();
  }

  @Override
  public T getFirstObject() {
    return content.isEmpty() ? null : content.get(0);
  }

  @Override
  public T getLastObject() {
    // Reads through this proxy's own List methods.
    return ListUtil.getLast(this);
  }

  @Override
  public int size() {
    return content.size();
  }

  @Override
  public BouleIntegerReadOnlyProperty sizeProperty() {
    return bouleArrayDelegate.sizeProperty();
  }

  @Override
  public boolean isEmpty() {
    return content.isEmpty();
  }

  @JsMethod
  @Override
  public boolean contains(Object o) {
    return content.contains(o);
  }

  @JsMethod
  @Override
  public Iterator<T> iterator() {
    // Wraps the content iterator so that remove throws, because a removal through it would bypass
    // the event.
    Iterator<T> iter = content.iterator();
    return new Iterator<T>() {
      @Override
      public boolean hasNext() {
        return iter.hasNext();
      }

      @Override
      public T next() {
        return iter.next();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  @Override
  public Object[] toArray() {
    return content.toArray();
  }

  @Override
  public <R> R[] toArray(R[] a) {
    return content.toArray(a);
  }

  @Override
  public boolean add(T e) {
    // Appending is one insert at the old size, for example at index 3 when the list holds 3 items.
    int start = content.size();
    ArrayEvent<T> event = willTriggerArrayEvent(start, 0, 1);
    content.add(e);
    trigger(event);
    return true;
  }

  @Override
  public void add(int location, T object) {
    ArrayEvent<T> event = willTriggerArrayEvent(location, 0, 1);
    content.add(location, object);
    trigger(event);
  }

  @Override
  public T remove(int location) {
    ArrayEvent<T> event = willTriggerArrayEvent(location, 1, 0);
    T result = content.remove(location);
    trigger(event);
    return result;
  }

  @Override
  public void remove(int startIndex, int endIndex) {
    // endIndex is exclusive: remove(2, 5) deletes the items at indices 2, 3 and 4 under a single
    // event.
    int removeCount = endIndex - startIndex;
    ArrayEvent<T> event = willTriggerArrayEvent(startIndex, removeCount, 0);
    ListIterator<T> iter = content.listIterator(startIndex);
    for (int i=0; i<removeCount; i++) {
      iter.next();
      iter.remove();
    }
    trigger(event);
  }

  @JsMethod
  @Override
  public boolean remove(Object o) {
    // Only the first element equal to o is removed, found by equals via indexOf; no event is made
    // when nothing matches.
    int index = content.indexOf(o);
    if (-1 == index) {
      return false;
    }
    ArrayEvent<T> event = willTriggerArrayEvent(index, 1, 0);
    content.remove(index);
    trigger(event);
    return true;
  }

  @JsMethod
  @Override
  public boolean containsAll(Collection<?> c) {
    return content.containsAll(c);
  }

  @Override
  public boolean addAll(Collection<? extends T> c) {
    int start = content.size();
    // The insert count comes from c.size() before adding, and the event is triggered even when c
    // is empty.
    int addCount = c.size();
    ArrayEvent<T> event = willTriggerArrayEvent(start, 0, addCount);
    boolean result = content.addAll(c);
    trigger(event);
    return result;
  }

  @Override
  public boolean addAll(int start, Collection<? extends T> c) {
    ArrayEvent<T> event = willTriggerArrayEvent(start, 0, c.size());
    boolean result = content.addAll(start, c);
    trigger(event);
    return result;
  }

  @JsMethod
  @Override
  public boolean removeAll(Collection<?> c) {
    // TODO tune this later if needed
    boolean changed = false;
    // Each match triggers its own event, and each remove takes out one occurrence, so for content
    // [a, a] and c [a], one a remains.
    for (Object o : c) {
      if (remove(o)) {
        changed = true;
      }
    }
    return changed;
  }

  @JsMethod
  @Override
  public boolean retainAll(Collection<?> c) {
    // TODO tune this later if needed
    boolean changed = false;
    // Collects the kept items in order, then clears and re-adds them. This always triggers two
    // events, a full deletion and an insertion, even when nothing was removed.
    List<T> retain = new ArrayList<>(content.size());
    for (T o : content) {
      if (c.contains(o)) {
        retain.add(o);
      }
    }
    // changed only if some items were not retained
    changed = retain.size() != content.size();
    clear();
    addAll(retain);
    return changed;
  }

  @JsMethod
  @Override
  public void clear() {
    int size = content.size();
    // A single event covers the whole range from 0 to the old size.
    ArrayEvent<T> event = willTriggerArrayEvent(0, size, 0);
    content.clear();
    trigger(event);
  }

  @JsMethod
  @Override
  public T get(int location) {
    return content.get(location);
  }

  @JsMethod
  @Override
  public int indexOf(Object object) {
    return content.indexOf(object);
  }

  @JsMethod
  @Override
  public int lastIndexOf(Object object) {
    return content.lastIndexOf(object);
  }

  @Override
  public ListIterator<T> listIterator() {
    return content.listIterator();
  }

  @Override
  public ListIterator<T> listIterator(int location) {
    return content.listIterator(location);
  }

  /** Remove a range of items from start (inclusive) to end (exclusive) */
  public void removeRange(int start, int end) {
    int count = end - start;
    ArrayEvent<T> event = willTriggerArrayEvent(start, count, 0);
    // The range is cleared through a subList view, so the whole removal triggers one event.
    content.subList(start, end).clear();
    trigger(event);
  }

  @JsMethod
  @Override
  public T set(int location, T object) {
    // If the same reference is already at location, no event is triggered. The check uses
    // identity, not equals.
    if (object == content.get(location)) {
      return object;
    }
    // Replacement is described as one deletion plus one insertion at location, made through the
    // delegate's four-argument overload.
    ArrayEvent<T> event = bouleArrayDelegate.willTriggerArrayEvent(location, 1, 1, true);
    T result = content.set(location, object);
    trigger(event);
    return result;
  }

  @JsMethod
  @Override
  public List<T> subList(int start, int end) {
    // The result is a read-only view that still reflects later changes to content.
    return Collections.unmodifiableList(content.subList(start, end));
  }

  @JsMethod
  @Override
  public void setAll(Collection<? extends T> inputItems) {
    if (null == inputItems) {
      throw new NullPointerException();
    }

    Iterator<? extends T> inputIter = inputItems.iterator();
    int currentSize = size();

    // set all existing items
    int index = 0;
    // Overwrites the shared prefix in place; each replaced slot triggers its own event unless it
    // holds the same reference.
    while (inputIter.hasNext() && index < currentSize) {
      T newEntry = inputIter.next();
      // replacing entire entries instead of diffing them
      set(index++, newEntry);
    }

    // For example, with 3 current items and 5 inputs, 3 slots are set and 2 are appended; with 5
    // current items and 2 inputs, 2 slots are set and indices 2 to 4 are removed.
    if (currentSize == inputItems.size()) {
      // no more work to do if the sizes match since we already updated in the loop above
      return;
    }
    else if (currentSize < inputItems.size()) {
      // add the rest of the items
      if (inputItems instanceof List) {
        List<? extends T> list = (List<? extends T>) inputItems;
        // A List input lets the tail be appended with one addAll event.
        addAll(list.subList(currentSize, inputItems.size()));
      }
      else {
        // For other collections the iterator already sits past the overwritten items, so it
        // continues with the remainder, triggering one event per item.
        while (inputIter.hasNext()) {
          add(inputIter.next());
        }
      }
    }
    else {
      // remove the remaining pre-existing positions
      remove(inputItems.size(), currentSize);
    }
  }

}
