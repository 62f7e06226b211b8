/*
 * Maintains a filtered and sorted live view of a source BouleArray. Each rebuild scans the whole
 * source, keeps the items that every enabled filter accepts, sorts them and replaces the contents.
 * Three kinds of listener keep the view current: one on the source array for inserts and removals,
 * one on each filter for state changes, and one attached to each item for each watched key. The
 * watched keys are the sorter's key plus the keys of enabled filters, and they are diffed again
 * whenever the filters or the sorter change. Descriptions are regenerated on every filter change,
 * and they determine isFilterActive.
 */
package com.cylania.filter;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.model.SortDirection;
import com.cylania.util.ArrayProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

/**
 *<pre>
 *  This class allows you to wrap a source ArrayProxy, a sorter, a sort direction, and filters and automatically keeps itself up to date.
 * </pre>
 */
public class FilterCollection <T extends Bouleable> extends ArrayProxy<T> {

    public enum Property implements Key {
        filterStateDescriptions,
        isFilterActive
    }

    /**
     * Read only when descriptions are regenerated, so a change takes effect at the next filter
     * change or reset.
     */
    private boolean simpleDescription = false;

    private final BouleArray<Filter<T>> filters = new ArrayProxy<>();

    private BouleArray<T> source;

    private BouleSorter<? super T> sorter;

    /**
     * Keys currently attached to each non-null source item; updateItemKeysToObserve diffs against
     * this set.
     */
    private Set<Key> itemKeysToObserve = Collections.emptySet();

    /**
     * Swaps the arguments so the current sorter orders descending. It reads sorter at compare time
     * and is used only while sorter is non-null.
     */
    private final Comparator<T> reverseSorter = new Comparator<T>() {
        @Override
        public int compare(T o1, T o2) {
            return sorter.getComparator().compare(o2, o1);
        }
    };

    private SortDirection sortDirection = SortDirection.ASC;

    private final BouleReadOnlyWrapperProperty<List<String>> filterStateDescriptions;

    private final BouleBooleanProperty isFilterActive;

    public FilterCollection() {
        this(10);
    }

    public FilterCollection(int size) {
        super(size);

        this.filterStateDescriptions = new BouleReadOnlyWrapperProperty<>(this, Property.filterStateDescriptions, Collections.emptyList());
        this.isFilterActive = new BouleBooleanProperty(this, Property.isFilterActive, false);

        // This works although the field is declared below, because instance field initializers run
        // before the constructor body, in declaration order.
        this.filtersArrayObserver.setSource(this.filters);

        // Keeps isFilterActive equal to whether any description exists, so filters count as active
        // only when at least one reports a description.
        this.addObserver(Property.filterStateDescriptions, event -> {
            final List<String> list = getFilterStateDescriptions();
            final boolean isFilterActive = !list.isEmpty();
            setFilterActive(isFilterActive);
        });
    }

    private final BouleArrayObserver<T> sourceArrayObserver = new BouleArrayObserver<>(new BouleArrayObserver.Callback<T>() {

        @Override
        public void removedItems(List<T> items, int startIndex, int endIndex) {
            // Observers are detached using the current key set before the rebuild, so removed
            // items stop triggering rebuilds.
            if (items.isEmpty()) return;
            removeItemObservers(items);
            invalidateCollection();
        }

        @Override
        public void addedItems(List<T> items, int startIndex, int endIndex) {
            if (items.isEmpty()) return;
            addItemObservers(items);
            invalidateCollection();
        }
    });

    /**
     * Runs on any filter change. It rewires item observers for the new set of enabled filters,
     * which also rebuilds when a source exists, and then refreshes the descriptions.
     */
    private final Observer<Event> filterChangedObserver = event -> {
        updateItemKeysToObserve();
        generateFilterStateDescriptions();
    };

    private final BouleArrayObserver<Filter<T>> filtersArrayObserver = new BouleArrayObserver<>(new BouleArrayObserver.Callback<Filter<T>>() {
        @Override
        public void removedItems(List<Filter<T>> items, int startIndex, int endIndex) {
            if (items.isEmpty()) return;

            for (Filter<T> filter : items) {
                filter.removeObserver(filterChangedObserver);
            }

            // Called directly with null to rerun the key diff and the descriptions once after the
            // filter list changes, because a removed filter's keys may no longer be needed.
            filterChangedObserver.observe(null);
        }

        @Override
        public void addedItems(List<Filter<T>> items, int startIndex, int endIndex) {
            if (items.isEmpty()) return;

            for (Filter<T> filter : items) {
                filter.addObserver(filterChangedObserver);
            }

            filterChangedObserver.observe(null);
        }
    });

    private Observer<ChangeEvent> itemUpdatedObserver = event -> itemUpdated();

    /**
     * Hook for subclasses; by default any watched item property change triggers a full rebuild.
     */
    protected void itemUpdated() {
        invalidateCollection();
    }

    private WeakObserver<ChangeEvent> weakItemUpdatedObserver = new WeakObserver<>(itemUpdatedObserver);

    /**
     * Diffs old and new keys. Observing {a,b} and now needing {b,c} removes a and adds c, leaving
     * b attached. Without a source it only stores the keys.
     */
    protected void updateItemKeysToObserve() {
        // LinkedHashSet keeps the sorter key first, then the filter keys in filter order.
        final Set<Key> itemKeys = new LinkedHashSet<>();
        final Set<Key> keysToRemove = new LinkedHashSet<>(itemKeysToObserve);

        if (null != sorter && null != sorter.getBouleKey()) {
            itemKeys.add(sorter.getBouleKey());
            keysToRemove.remove(sorter.getBouleKey());
        }

        for (Filter<T> filter : filters) {
            // Keys of disabled filters stay in keysToRemove and are detached, unless the sorter or
            // an enabled filter also needs them.
            if (filter.isEnabled()) {
                itemKeys.addAll(filter.getBouleKeys());
                keysToRemove.removeAll(filter.getBouleKeys());
            }
        }

        final Set<Key> keysToAdd = new HashSet<>(itemKeys);
        keysToAdd.removeAll(itemKeysToObserve);

        if (null != source) {
            removeItemObservers(source, keysToRemove);
            addItemObservers(source, keysToAdd);
        }

        itemKeysToObserve = itemKeys;

        // Rebuilds even when no key changed, because a filter change that led here may have
        // altered the verdicts.
        if (null != source) invalidateCollection();
    }

    public void reload() {
        invalidateCollection();
    }

    protected void invalidateCollection() {
        if (null == source) {
            clear();
            return;
        }

        // Filtering into a separate list means the contents are replaced by one clear and one
        // addAll. An empty source, or filters that reject everything, leaves the view empty.
        final List<T> copy = new ArrayList<>(source.size());

        for (T item : source) {
            final boolean acceptable = isAcceptable(item);

            if (acceptable) {
                copy.add(item);
            }
        }

        sortCollection(copy);

        clear();
        addAll(copy);
    }

    protected void sortCollection(List<T> copy) {
        if (null == sortDirection) {
            //if no sorting what so ever we just let it fall through
            return;
        }

        if (null == sorter) {
            // For example, source [A, B, C] with no sorter and DESC becomes [C, B, A], while ASC
            // leaves it unchanged.
            if (SortDirection.DESC == sortDirection) {
                //If there is no sorting just reverse the array so I don't have to do it during sorting
                Collections.reverse(copy);
            }

            //In the case of no sorting what so ever we are done.
            return;
        }

        Comparator<? super T> comparator = sorter.getComparator();

        if (SortDirection.DESC == sortDirection) {
            comparator = reverseSorter;
        }

        // Collections.sort is stable, so items the comparator ties keep their source order in both
        // directions, since DESC swaps the comparator instead of reversing the result.
        Collections.sort(copy, comparator);
    }

    public boolean isSimpleDescription() {
        return simpleDescription;
    }

    public void setSimpleDescription(boolean isSimple) {
        this.simpleDescription = isSimple;
    }

    public boolean isAcceptable(T item) {
        // An item must pass every enabled filter. With no enabled filters everything passes, and
        // the loop stops at the first rejection.
        for (Filter<T> filter : filters) {
            if (filter.isEnabled()) {
                final boolean acceptable = filter.isAcceptable(item);

                if (!acceptable) {
                    return false;
                }
            }
        }

        return true;
    }

    public BouleArray<T> getSource() {
        return source;
    }

    public void setSource(BouleArray<T> source) {
        // Detaches from the old items before switching so they no longer trigger rebuilds; the new
        // items then get the current key set.
        if (null != this.source) {
            removeItemObservers(this.source);
        }

        sourceArrayObserver.setSource(source);

        this.source = source;

        if (null != this.source) {
            addItemObservers(source);
        }

        invalidateCollection();
    }

    public BouleSorter<? super T> getSorter() {
        return sorter;
    }

    public void setSorter(BouleSorter<? super T> sorter) {
        this.sorter = sorter;

        // The key update rebuilds only when a source exists; without one the sorter is only
        // stored.
        updateItemKeysToObserve();
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
        // Rebuilds at once; with no source this clears the view.
        invalidateCollection();
    }

    @JsProperty
    public BouleArray<Filter<T>> getFilters() {
        return filters;
    }

    @JsMethod
    public void resetFilterStates() {
        // Resetting does not depend on the filters to notify. One direct observer call afterwards
        // rewires, rebuilds and refreshes the descriptions for all of them.
        for (Filter<T> filter : filters) {
            filter.reset();
        }

        filterChangedObserver.observe(null);
    }

    private void generateFilterStateDescriptions() {
        final List<String> list = Filter.generateFilterStateDescriptions(getFilters(), this.simpleDescription);

        internalSetFilterStateDescriptions(list);
    }

    protected void removeItemObservers(Collection<T> items) {
        removeItemObservers(items, itemKeysToObserve);
    }

    private void removeItemObservers(Collection<T> items, Collection<Key> keys) {
        if (keys.isEmpty()) return;
        for (T item : items) {
            if (null == item) continue;

            for (Key key : keys) {
                item.removeBeforeObserver(key, weakItemUpdatedObserver);
            }
        }
    }

    protected void addItemObservers(Collection<T> items) {
        addItemObservers(items, itemKeysToObserve);
    }

    protected void addItemObservers(Collection<T> items, Collection<Key> keys) {
        if (keys.isEmpty()) return;

        for (T item : items) {
            if (null == item) continue;

            for (Key key : keys) {
                item.addBeforeObserver(key, weakItemUpdatedObserver);
            }
        }
    }

    public List<String> getFilterStateDescriptions() {
        return this.filterStateDescriptions.get();
    }

    @JsMethod
    public BouleReadOnlyProperty<List<String>> filterStateDescriptionsProperty() {
        return this.filterStateDescriptions.getReadOnlyProperty();
    }

    @Deprecated
    public void setFilterStateDescriptions(List<String> filterStateDescriptions) {
        this.filterStateDescriptions.set(filterStateDescriptions);
    }
    
    private void internalSetFilterStateDescriptions(List<String> filterStateDescriptions) {
        this.filterStateDescriptions.set(filterStateDescriptions);
    }

    public boolean getFilterActive() {
        return this.isFilterActive.get();
    }

    private void setFilterActive(boolean isFilterActive) {
        this.isFilterActive.setValue(isFilterActive);
    }
}
