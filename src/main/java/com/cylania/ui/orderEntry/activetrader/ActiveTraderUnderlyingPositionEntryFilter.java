/*
 * Copies the stock position of each UnderlyingPositionEntries in the source map onto the manager's
 * row entry for that underlying. BouleArrayObserver reports batches of added and removed items
 * through the callbacks. Added items get a row (created if missing), a stock observer and their
 * stock position, while removed ones lose the observer and have the row's position cleared. A
 * stock change on an item is copied to its row again. After each batch, or when the selected
 * underlying's stock changes, the manager is asked to refresh its selected position entry.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.model.UnderlyingPositionEntriesMap;

import java.util.List;

/**
 * Sets all UnderlyingPositionEntries on ActiveTraderUnderlyingEntries.
 */
public class ActiveTraderUnderlyingPositionEntryFilter implements BouleArrayObserver.Callback<UnderlyingPositionEntries>, TearDownable {
    private final BouleArrayObserver<UnderlyingPositionEntries> arrayObserver;
    private final Observer<ChangeEvent> stockEntryObserver;
    /**
     * Items are only ever given this wrapper, and removal passes the same wrapper reference, so it
     * matches what was added; the field above holds the observer that the wrapper was built from.
     */
    private final WeakObserver<ChangeEvent> weakStockEntryObserver;
    private final ActiveTraderUnderlyingEntryManager entryManager;

    public ActiveTraderUnderlyingPositionEntryFilter(UnderlyingPositionEntriesMap source, ActiveTraderUnderlyingEntryManager entryManager) {
        this.entryManager = entryManager;
        this.arrayObserver = new BouleArrayObserver<>(this);
        this.stockEntryObserver = new Observer<ChangeEvent>() {
            public void observe(ChangeEvent event) {
                handleStockEntryChange((UnderlyingPositionEntries) event.getSource());
            }
        };
        this.weakStockEntryObserver = new WeakObserver<>(stockEntryObserver);
        // Done last, so every field the callbacks use is assigned before setSource can report any
        // items.
        this.arrayObserver.setSource(source, true);
    }

    public void removedItems(List<UnderlyingPositionEntries> items, int startIndex, int endIndex) {
        for (UnderlyingPositionEntries underlyingPositionEntries : items) {
            underlyingPositionEntries.removeObserver(UnderlyingPositionEntries.Property.stock, weakStockEntryObserver);
            // Uses the lookup that does not create, so a removed item with no row is skipped
            // instead of getting a new empty row.
            ActiveTraderUnderlyingEntry rowEntry = entryManager.lookupAccountEntry(underlyingPositionEntries.getUnderlyingSecurity());
            if (null == rowEntry) continue;
            rowEntry.setUnderlyingPositionEntry(null);
        }
        entryManager.scheduleUpdateSelectedPositionEntry();
    }

    public void addedItems(List<UnderlyingPositionEntries> items, int startIndex, int endIndex) {
        for (UnderlyingPositionEntries underlyingPositionEntries : items) {
            // Creates the row when missing, so every added item ends up with a row holding its
            // stock position.
            ActiveTraderUnderlyingEntry rowEntry = entryManager.lookupAccountEntryOrCreate(underlyingPositionEntries.getUnderlyingSecurity());
            underlyingPositionEntries.addObserver(UnderlyingPositionEntries.Property.stock, weakStockEntryObserver);
            rowEntry.setUnderlyingPositionEntry(underlyingPositionEntries.getStock());
        }
        entryManager.scheduleUpdateSelectedPositionEntry();
    }

    private void handleStockEntryChange(UnderlyingPositionEntries entries) {
        // The row is created if needed, since a stock change can come for an underlying that has
        // no row yet.
        ActiveTraderUnderlyingEntry underlyingEntry = entryManager.lookupAccountEntryOrCreate(entries.getUnderlyingSecurity());
        underlyingEntry.setUnderlyingPositionEntry(entries.getStock());

        // Only a change for the selected underlying needs the manager's selected position entry
        // refreshed.
        if (entries.getUnderlyingSecurity().equals(entryManager.getSelectedUnderlyingSecurity())) {
            entryManager.scheduleUpdateSelectedPositionEntry();
        }
    }

    /**
     * Clearing the source stops this filter from observing the map.
     */
    public void tearDown() {
        arrayObserver.setSource(null, true);
    }
}
