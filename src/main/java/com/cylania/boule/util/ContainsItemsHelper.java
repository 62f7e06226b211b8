/*
 * Keeps a boolean property true only when a watched BouleArray contains every item in a given item
 * set. It recomputes on three triggers: the item set changing, the array reference changing, and
 * the array's own contents changing. The array is watched through a weak observer wrapper. That
 * wrapper is moved from the old array to the new one whenever the collection property changes.
 * Teardown clears the items and detaches from the current array.
 */
package com.cylania.boule.util;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleNonNullProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;

import java.util.Collection;
import java.util.Collections;

import tasty.common.util.NullSafeUtil;

public final class ContainsItemsHelper<T> extends BouleObject {

    enum Property implements Key {
        items,
        itemPresent,
        collection,
    }

    /**
     * Starts as an empty set, and setItems maps null to an empty set, so update can pass this
     * value straight to containsAll.
     */
    private final BouleProperty<Collection<T>> items = new BouleNonNullProperty<>(this, Property.items, Collections.emptySet());
    private final BouleProperty<BouleArray<T>> collection = new BouleProperty<>(this, Property.collection);

    private final BouleBooleanProperty itemsPresent = new BouleBooleanProperty(this, Property.itemPresent);

    private final Observer<ArrayEvent<T>> afterArrayObserver;
    /**
     * Kept in a field so that the same wrapper instance can be removed from the old array when the
     * collection is replaced.
     */
    private final WeakObserver<ArrayEvent<T>> weakAfterArrayObserver;

    public ContainsItemsHelper() {
        items.addSimpleListener(ignore -> {
            update();
        });

        afterArrayObserver = event -> update();
        weakAfterArrayObserver = new WeakObserver<>(afterArrayObserver);
        // Moving the observer keeps array events coming only from the current collection, and the
        // update at the end recomputes the flag for the new array.
        collection.addListener((oldValue, newValue) -> {
            if (null != oldValue) {
                oldValue.removeArrayObserver(weakAfterArrayObserver);
            }
            if (null != newValue) {
                newValue.addArrayObserver(weakAfterArrayObserver);
            }
            update();
        });

        // Setting the collection to null runs the listener above, which removes the weak observer
        // from the array.
        registerForTearDown(() -> {
            clearItems();
            setCollection(null);
        });
    }

    private void update() {
        final BouleArray<T> collection = getCollection();

        // With no collection the flag is false. With an empty item set and any non-null array it
        // is true, since containsAll of an empty collection is true.
        setItemsPresent(null != collection && collection.containsAll(items.get()));
    }

    public Collection<T> getItems() {
        return items.get();
    }

    public BouleProperty<Collection<T>> itemsProperty() {
        return items;
    }

    public ContainsItemsHelper<T> setItems(Collection<T> items) {
        this.items.set(NullSafeUtil.orDefault(items, Collections.emptySet()));
        return this;
    }

    public ContainsItemsHelper<T> setItem(T item) {
        // Replaces the whole set rather than adding to it: setItem(x) after setItems({a, b})
        // leaves only {x} to look for.
        return setItems(Collections.singleton(item));
    }

    public void clearItems() {
        setItems(Collections.emptySet());
    }

    public BouleArray<T> getCollection() {
        return collection.get();
    }

    public BouleProperty<BouleArray<T>> collectionProperty() {
        return collection;
    }

    public ContainsItemsHelper<T> setCollection(BouleArray<T> collection) {
        this.collection.set(collection);
        return this;
    }

    public boolean areItemsPresent() {
        return itemsPresent.getValue();
    }

    public BouleBooleanReadOnlyProperty itemsPresentProperty() {
        return itemsPresent.getReadOnlyProperty();
    }

    private void setItemsPresent(boolean itemsPresent) {
        this.itemsPresent.setValue(itemsPresent);
    }
}
