/*
 * Tracks one order entry at a time and fires a change event when the entry is swapped or legs are
 * added to or removed from its leg array. setOrderEntry tears down the old entry before it stores
 * and sets up the new one. setup points the shared array observer at the entry's legs and hands
 * the current legs to the subclass, and tearDown reverses both steps. Subclasses decide what
 * attaching and detaching a leg means.
 */
package com.cylania.ui.orderEntry;

import com.cylania.boule.BouleArray;
import com.cylania.boule.Event;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.ui.manager.BaseChangedEventer;

import java.util.List;

public abstract class BaseOrderEntryChangedTracker<E extends Event> extends BaseChangedEventer<E> {

  private final BouleArrayObserver.Callback<OrderEntryLeg> arrayCallback = new BouleArrayObserver.Callback<OrderEntryLeg>() {
    @Override
    public void removedItems(List<OrderEntryLeg> items, int startIndex, int endIndex) {
      // Detach the subclass's per-leg state before the event fires, so listeners see the tracker
      // already updated.
      tearDownLegs(items);
      trigger();
    }

    @Override
    public void addedItems(List<OrderEntryLeg> items, int startIndex, int endIndex) {
      setupLegs(items);
      trigger();
    }
  };

  private final BouleArrayObserver<OrderEntryLeg> arrayObserver = new BouleArrayObserver<>(arrayCallback);

  private OrderEntry orderEntry;

  public OrderEntry getOrderEntry() {
    return this.orderEntry;
  }

  public void setOrderEntry(OrderEntry orderEntry) {
    // tearDown reads this.orderEntry's legs, so it must run before the field is overwritten.
    if(null != this.orderEntry) tearDown();
    this.orderEntry = orderEntry;
    if(null != this.orderEntry) setup();
    trigger();
  }

  protected void setup() {
    BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
    arrayObserver.setSource(legs);
    setupLegs(legs);
  }

  protected abstract void setupLegs(Iterable<OrderEntryLeg> legs);

  protected void tearDown() {
    BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
    arrayObserver.setSource(null);
    tearDownLegs(legs);
  }

  protected abstract void tearDownLegs(Iterable<OrderEntryLeg> legs);
}
