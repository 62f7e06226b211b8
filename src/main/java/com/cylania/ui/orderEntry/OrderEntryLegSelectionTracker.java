/*
 * Keeps the set of selected legs for the order entry held by the structure tracker and fires a
 * selection event on each change. Selection is by identity, so distinct leg objects are tracked
 * apart even if equal. Each structure change drops selected legs that are no longer in the entry,
 * or clears all when the entry is null or empty. toggle, select and deselect accept only legs
 * currently in the entry and return false otherwise.
 */
package com.cylania.ui.orderEntry;

import com.cylania.boule.Observer;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.ui.manager.BaseChangedEventer;
import com.cylania.util.SessionScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

@SessionScope
public class OrderEntryLegSelectionTracker extends BaseChangedEventer<OrderEntryLegSelectionEvent> {

  private final StructureChangedTracker structureChangedTracker;
  /**
   * Used as an identity set; each value is its own key.
   */
  private final IdentityHashMap<OrderEntryLeg, OrderEntryLeg> selectedLegs = new IdentityHashMap<>(4);

  @Inject
  public OrderEntryLegSelectionTracker(StructureChangedTracker structureChangedTracker) {
    this.structureChangedTracker = structureChangedTracker;

    structureChangedTracker.addObserver(new Observer<StructureChangedEvent>() {
      @Override
      public void observe(StructureChangedEvent event) {
        handleStructureChanged();
      }
    });
  }

  @Override
  protected OrderEntryLegSelectionEvent createEvent() {
    // The event gets the live key set, so it reflects later selection changes rather than a
    // snapshot.
    return new OrderEntryLegSelectionEvent(this, selectedLegs.keySet());
  }

  protected void handleStructureChanged() {
    OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
    if(null == orderEntry || orderEntry.isEmpty()) {
      if(!selectedLegs.isEmpty()) {
        selectedLegs.clear();
        trigger();
      }
      return;
    }

    // Membership in the entry uses the legs' equals and hashCode, while the selection itself uses
    // identity.
    Set<OrderEntryLeg> legs = new HashSet<>(orderEntry.getLegs());

    boolean changed = false;

    // Stale legs are collected first and removed afterwards, so the key set is not modified while
    // being iterated.
    List<OrderEntryLeg> legsToRemove = new ArrayList<>(4);
    for(OrderEntryLeg currentSelected : selectedLegs.keySet()) {
      if(!legs.contains(currentSelected)) {
        legsToRemove.add(currentSelected);
        changed = true;
      }
    }
    for(OrderEntryLeg leg : legsToRemove) selectedLegs.remove(leg);

    if(changed) trigger();
  }

  @JsMethod
  public boolean toggle(OrderEntryLeg leg) {
    OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
    // Returns false without firing when there is no entry, no leg, an empty entry, or a leg not in
    // the entry; otherwise it flips the leg and always fires.
    if(null == orderEntry || null == leg || orderEntry.isEmpty() || !orderEntry.getLegs().contains(leg)) return false;

    if(selectedLegs.containsKey(leg)) selectedLegs.remove(leg);
    else selectedLegs.put(leg, leg);
    trigger();

    return true;
  }

  public boolean select(OrderEntryLeg leg) {
    OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
    if(null == orderEntry || null == leg || orderEntry.isEmpty() || !orderEntry.getLegs().contains(leg)) return false;
    // put returns null only when the leg was not yet selected, so selecting it again returns false
    // and fires nothing.
    boolean result = selectedLegs.put(leg, leg) == null;
    if(result) trigger();
    return result;
  }

  public boolean deselect(OrderEntryLeg leg) {
    OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
    if(null == orderEntry || null == leg || orderEntry.isEmpty() || !orderEntry.getLegs().contains(leg)) return false;

    boolean result = selectedLegs.remove(leg) != null;
    if(result) trigger();
    return result;
  }

  @JsMethod
  public boolean isSelected(OrderEntryLeg leg) {
    if(null == leg) return false;
    return selectedLegs.containsKey(leg);
  }

  public boolean isEmpty() {
    return selectedLegs.isEmpty();
  }

  public int size() {
    return selectedLegs.size();
  }

  /**
   * Fires only when something was selected; clearing an empty selection returns false.
   */
  public boolean clear() {
    if(selectedLegs.isEmpty()) return false;
    selectedLegs.clear();
    trigger();
    return true;
  }

  public Collection<OrderEntryLeg> getSelectedLegs() {
    return Collections.unmodifiableCollection(selectedLegs.keySet());
  }
}
