/*
 * Event carrying the legs selected at the time it fires, wrapped read-only, with a membership
 * test.
 */
package com.cylania.ui.orderEntry;

import com.cylania.boule.Event;
import com.cylania.trade.model.OrderEntryLeg;

import java.util.Collection;
import java.util.Collections;

public class OrderEntryLegSelectionEvent extends Event {

  private final Collection<OrderEntryLeg> selectedLegs;

  public OrderEntryLegSelectionEvent(Object source, Collection<OrderEntryLeg> selectedLegs) {
    super(source, null);
    // The wrapper is a view, so the event reflects later changes to the collection passed in; the
    // tracker passes its live key set.
    this.selectedLegs = Collections.unmodifiableCollection(selectedLegs);
  }

  public Collection<OrderEntryLeg> getSelectedLegs() {
    return this.selectedLegs;
  }

  public boolean contains(OrderEntryLeg leg) {
    return selectedLegs.contains(leg);
  }
}
