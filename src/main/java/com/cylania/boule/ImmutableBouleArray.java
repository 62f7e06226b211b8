/*
 * Read-only BouleArray over a fixed list: list queries delegate to the held content, while every
 * mutating or event-firing method throws UnsupportedOperationException. Observer registration is
 * accepted and ignored, since the content never changes and no event can fire; array-observer adds
 * hand back their argument, while key-observer adds and lookups return null. The size property
 * reads the content size on each call.
 */
package com.cylania.boule;

import androidx.annotation.NonNull;

import com.cylania.util.ArrayProxy;
import com.google.errorprone.annotations.Immutable;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import tasty.common.util.ListUtil;

@Immutable
public final class ImmutableBouleArray<T> implements BouleArray<T>, RandomAccess {
    /**
     * One shared instance for every empty array; the unchecked cast in empty() holds because the
     * instance has no elements of any type.
     */
    @SuppressWarnings("rawtypes")
    private static final ImmutableBouleArray EMPTY_IM = new ImmutableBouleArray<>(Collections.emptyList());

    @SuppressWarnings("unchecked")
    public static <T> ImmutableBouleArray<T> empty() {
        return (ImmutableBouleArray<T>) EMPTY_IM;
    }

    /**
     * Returns null for null input, the shared empty instance for an empty list, the argument
     * itself when it is already immutable, a wrapper around the inner content of an ArrayProxy,
     * and otherwise a new wrapper holding the given list by reference without copying it.
     */
    public static <T> ImmutableBouleArray<T> wrap(List<T> source) {
        if (null == source) {
            return null;
        }
        if (source.isEmpty()) {
            return empty();
        }
        // Avoids wrapping twice: wrap applied to an ImmutableBouleArray returns that same
        // instance.
        if (source instanceof ImmutableBouleArray<?>) {
            //noinspection unchecked
            return (ImmutableBouleArray<T>) source;
        }
        // Wraps the proxy's inner list rather than the proxy itself.
        if (source instanceof ArrayProxy) {
            //noinspection unchecked
            List<T> content = ((ArrayProxy) source).getContent();
            return new ImmutableBouleArray<>(content);
        }
        return new ImmutableBouleArray<>(source);
    }

    private final List<T> content;

    /**
     * Private, so wrap and empty are the only ways to build one and their empty and
     * already-immutable shortcuts always apply.
     */
    private ImmutableBouleArray(List<T> content) {
        this.content = content;
    }

    @Override
    public Observer<ArrayEvent<T>> addArrayBeforeObserver(Observer<ArrayEvent<T>> observer) {
        // Nothing is registered; returning the argument gives callers a handle to pass to
        // removeArrayBeforeObserver, which does nothing.
        return observer;
    }

    @Override
    public void removeArrayBeforeObserver(Observer<ArrayEvent<T>> observer) {

    }

    @Override
    public Observer<ArrayEvent<T>> addArrayObserver(Observer<ArrayEvent<T>> observer) {
        // Same as the before variant: the observer is never stored and never called.
        return observer;
    }

    @Override
    public void removeArrayObserver(Observer<ArrayEvent<T>> observer) {

    }

    @Override
    public ArrayEvent<T> willTriggerArrayEvent(int start, int removeCount, int addCount) {
        // Throws because no change can happen that would need announcing.
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(int startIndex, int endIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public T remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAll(Collection<? extends T> items) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void willTrigger(ChangeEvent event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ChangeEvent willTrigger(Key key, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void trigger(ArrayEvent<T> event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void trigger(Key key, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void trigger(ChangeEvent event) {
        throw new UnsupportedOperationException();
    }

    /**
     * Nothing here is ever torn down later, so the target is simply dropped.
     */
    @Override public void registerForTearDown(TearDownable tearDownable) {}

    @Override
    public DeferredBlock beginPropertyChanges() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endPropertyChanges() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Observer<ChangeEvent> addBeforeObserver(Key key, Observer<ChangeEvent> observer) {
        // Returns null rather than the argument, unlike the array-observer adds, so callers must
        // not rely on the result.
        return null;
    }

    @Override
    public void removeBeforeObserver(Key key, Observer<ChangeEvent> observer) {

    }

    @Override
    public Observer<ChangeEvent> addObserver(Key key, Observer<ChangeEvent> observer) {
        return null;
    }

    @Override
    public void removeObserver(Key key, Observer<ChangeEvent> observer) {

    }

    @Override
    public Observer<ChangeEvent> addObserverOnce(Key key, Observer<ChangeEvent> observer) {
        return null;
    }

    @Override
    public Observers<ChangeEvent> getBeforeObservers(Key key) {
        // No observer is ever stored, so lookups always report null.
        return null;
    }

    @Override
    public Observers<ChangeEvent> getObservers(Key key) {
        return null;
    }

    /**
     * Holds no observers or registrations, so there is nothing to release.
     */
    @Override
    public void tearDown() {

    }

    @Override
    public void addObject(T item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addObjects(Collection<T> objects) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeObject(T item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeObjects(Collection<T> objects) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllObjects() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T getFirstObject() {
        // On an empty array this throws IndexOutOfBoundsException from the content's get(0).
        return content.get(0);
    }

    @Override
    public T getLastObject() {
        // Delegates to ListUtil.getLast on the held content.
        return ListUtil.getLast(content);
    }


    /**
     * Anonymous subclass computes its value from size() on every read instead of storing it; each
     * instance builds its own, including the shared empty one.
     */
    private final BouleIntegerReadOnlyProperty size
            = new BouleIntegerReadOnlyProperty(this, Property.size) {
        @Override
        public int getValue() {
            return ImmutableBouleArray.this.size();
        }
    };

    @Override
    public int size() {
        return content.size();
    }

    @Override
    public BouleIntegerReadOnlyProperty sizeProperty() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return content.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return content.contains(o);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // Returns the content's own iterator, not a read-only wrapper.
        return content.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return content.toArray();
    }

    @NonNull
    @Override
    public <E> E[] toArray(@NonNull E[] a) {
        // Follows the List.toArray(T[]) contract of the content: fills the given array if it is
        // large enough, otherwise allocates a new one of the same runtime type.
        return content.toArray(a);
    }

    @Override
    public void add(int index, T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(T t) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        return content.containsAll(c);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T get(int index) {
        // Index range checks and their exceptions come from the content list.
        return content.get(index);
    }

    @Override
    public T set(int index, T element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOf(Object o) {
        return content.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return content.lastIndexOf(o);
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator() {
        return content.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int index) {
        // Like iterator(), this is the content's own list iterator.
        return content.listIterator(index);
    }

    @NonNull
    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        // Returns a view of the content list, not an ImmutableBouleArray.
        return content.subList(fromIndex, toIndex);
    }
}
