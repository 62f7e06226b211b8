/*
 * Keeps one sorted list holding an underlying's stock entry together with its option entries.
 * Three observers on the source keep it in step: a stock change swaps the old entry out and the
 * new one in, options about to be removed are dropped before the options array changes, and newly
 * added options are inserted after it. Inserts use binary search, so the list stays ordered by the
 * entries' natural ordering. tearDown detaches the observers from the source.
 */
package com.cylania.trade.model.position;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.trade.model.PositionEntries;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.util.ArrayProxyMap;

import java.util.Collections;

public class Flattened implements TearDownable {

    private final UnderlyingPositionEntries source;
    /**
     * List-like map keyed through PositionEntry.KEY_ACCESSOR. It starts empty and is filled only
     * by change events that arrive after construction.
     */
    private final ArrayProxyMap<Security, PositionEntry> flattenedEntries = new ArrayProxyMap<>(PositionEntry.class, PositionEntry.KEY_ACCESSOR, ArrayProxyMap.<Security, PositionEntry>noCreator());

    /**
     * Relies on the list already being sorted. A miss returns minus the insertion point minus one,
     * so a result of -3 maps to index 2; a hit inserts at the equal entry's index, which keeps the
     * order.
     */
    public void insertInOrder(PositionEntry entry) {
        final int searchPos = Collections.binarySearch(flattenedEntries, entry);
        int insertPos = searchPos >= 0 ? searchPos : -searchPos - 1;
        flattenedEntries.add(insertPos, entry);
    }

    public Flattened(UnderlyingPositionEntries source) {
        this.source = source;
        source.registerForTearDown(this);
        source.addObserver(UnderlyingPositionEntries.Property.stock, stockChangedObserver);
        final PositionEntries options = source.getOptions();
        // The observer fields are already set here, because Java runs field initializers before
        // the constructor body.
        options.addArrayBeforeObserver(arrayWillChangeObserver);
        options.addArrayObserver(arrayDidChangeObserver);
    }

    @Override
    public void tearDown() {
        source.removeObserver(UnderlyingPositionEntries.Property.stock, stockChangedObserver);

        final PositionEntries options = source.getOptions();
        options.removeArrayBeforeObserver(arrayWillChangeObserver);
        options.removeArrayObserver(arrayDidChangeObserver);
    }

    private final Observer<ChangeEvent> stockChangedObserver = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            final Object oldValue = event.getOldValue();
            if (null != oldValue) {
                // The old entry is removed by value before the new one is inserted, so a replaced
                // stock entry does not appear twice.
                flattenedEntries.remove(oldValue);
            }
            final PositionEntry newValue = (PositionEntry) event.getNewValue();
            if (null != newValue) {
                insertInOrder(newValue);
            }
        }
    };

    private final Observer<ArrayEvent<PositionEntry>> arrayWillChangeObserver = new Observer<ArrayEvent<PositionEntry>>() {
        @Override
        public void observe(ArrayEvent<PositionEntry> event) {
            // Removed options are dropped in the before-observer, ahead of the change to the
            // options array.
            for (PositionEntry entry : event.toRemovedIterable()) {
                flattenedEntries.remove(entry);
            }
        }
    };
    private final Observer<ArrayEvent<PositionEntry>> arrayDidChangeObserver = new Observer<ArrayEvent<PositionEntry>>() {
        @Override
        public void observe(ArrayEvent<PositionEntry> event) {
            for (PositionEntry entry : event.toAddedIterable()) {
                insertInOrder(entry);
            }
        }
    };

    /**
     * Returns the same live instance the observers keep updating.
     */
    public ArrayProxyMap<Security, PositionEntry> getFlattenedEntries() {
        return flattenedEntries;
    }

}
