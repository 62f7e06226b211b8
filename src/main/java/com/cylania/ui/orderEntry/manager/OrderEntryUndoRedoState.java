/*
 * Records snapshots of the tracked order entry in undo/redo histories, with one history per
 * underlying security. Structure changes are debounced on the run loop by TIMEOUT before update
 * runs. update clones the entry, switches to the history for the entry's underlying, and saves the
 * clone there. Listeners receive an UndoRedoChanged carrying the current history after each save
 * and after clear. undo, redo, peek and the availability checks all work only on the history of
 * the most recently seen underlying.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.Observer;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.Security;
import com.cylania.ui.manager.BaseChangedEventer;
import com.cylania.ui.orderEntry.StructureChangedEvent;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.SessionScope;
import com.cylania.util.UndoRedoHistory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import tasty.runloop.Debounce;
import tasty.runloop.RunLoop;

@SessionScope
public class OrderEntryUndoRedoState extends BaseChangedEventer<UndoRedoChanged> implements OrderEntryStateUpdater {
  /**
   * The delay passed to Debounce, in the run loop's time unit. Bursts of structure changes within
   * this window produce a single update.
   */
  public static final long TIMEOUT = 100;

  private final StructureChangedTracker structureChangedTracker;
  /**
   * Histories persist when the underlying switches away and back, until clear() empties them all.
   */
  private final Map<Security, UndoRedoHistory<OrderEntry>> store = new HashMap<>();
  private final Debounce debounce;
  private Security                 currentUnderlyingSecurity;
  /**
   * Starts as the shared empty instance. update saves nothing until an entry with a non-null
   * underlying has been seen.
   */
  private UndoRedoHistory<OrderEntry> currentHistory = UndoRedoHistory.empty();

  @Inject public OrderEntryUndoRedoState(RunLoop runLoop, StructureChangedTracker structureChangedTracker) {
    this.structureChangedTracker = structureChangedTracker;
    this.debounce = new Debounce(runLoop, TIMEOUT, new Runnable() {
      @Override public void run() {
        update();
      }
    });

    structureChangedTracker.addObserver(new Observer<StructureChangedEvent>() {
      @Override public void observe(StructureChangedEvent event) {
        schedule();
      }
    });
  }

  @Override protected UndoRedoChanged createEvent() {
    return new UndoRedoChanged(currentHistory);
  }

  @Override public void schedule() {
    debounce.schedule();
  }

  @Override public void update() {
    OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
    if (null == orderEntry) {
      return;
    }

    // This compares references, not equals, so it only skips when the tracked entry is the exact
    // object already on top of the history.
    if (orderEntry == peek()) {
      // already pushed this one. don't duplicate
      return;
    }
    OrderEntry clone = OrderEntryUtil.clone(orderEntry);

    Security underlyingSecurity = orderEntry.getUnderlyingSecurity();
    if (null != underlyingSecurity) {
      switchUnderlyingSecurity(underlyingSecurity);
    }
    // The raw cast allows a reference comparison with the shared empty() instance. An entry
    // without an underlying is therefore dropped if no underlying has been seen yet.
    if (null == currentHistory || currentHistory == (UndoRedoHistory) UndoRedoHistory.empty()) {
      return;
    }
    currentHistory.save(clone);
    trigger();
  }

  public void switchUnderlyingSecurity(Security underlyingSecurity) {
    // If the underlying is the same one (or both are null), the current history is kept.
    if (Objects.equals(currentUnderlyingSecurity, underlyingSecurity)) {
      return;
    }
    currentUnderlyingSecurity = underlyingSecurity;
    // The history for an underlying is created on first use and stored for later switches.
    currentHistory = store.get(underlyingSecurity);
    if (null == currentHistory) {
      currentHistory = new UndoRedoHistory<>();
      store.put(underlyingSecurity, currentHistory);
    }
  }

  public void clear() {
    store.clear();
    currentUnderlyingSecurity = null;
    // Resetting to the shared empty instance makes undo, redo and peek act on an empty history
    // until the next save.
    currentHistory = UndoRedoHistory.empty();
    trigger();
  }

  public OrderEntry undo() {
    return currentHistory.undo();
  }

  public OrderEntry redo() {
    return currentHistory.redo();
  }

  public OrderEntry peek() {
    return currentHistory.peek();
  }

  public boolean isUndoAvailable() {
    return currentHistory.isUndoAvailable();
  }

  public boolean isRedoAvailable() {
    return currentHistory.isRedoAvailable();
  }

  public boolean isEmpty() {
    return currentHistory.isEmpty();
  }
}
