/*
 * Works out which parts of an order entry's structure changed and batches them into one
 * notification per run-loop pass. The tracked parts are leg quantity, leg action, order type, a
 * leg's strike, expiration or call/put, and legs added or removed. One weak observer is registered
 * on the order entry and on every leg, and each change event it receives adds zero or more change
 * types to a shared enum set. Every `trigger()` call only schedules the run-loop task, so a burst
 * of changes yields one base-class trigger. After that trigger the set is replaced with a fresh
 * empty one.
 */
package com.cylania.ui.orderEntry;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.util.SessionScope;

import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;

import tasty.common.util.NumberUtil;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;

@SessionScope
public class StructureChangedTracker extends BaseOrderEntryChangedTracker<StructureChangedEvent> {
  /**
   * Built once in the constructor and bound to `triggerRunnable`, so scheduling it repeatedly
   * before the run loop runs results in a single call of that runnable.
   */
  private final ScheduleOnce scheduleOnce;
  /**
   * Pending change types since the last delivered trigger; `createEvent` hands this exact set to
   * the event.
   */
  private Set<StructureChangedEvent.ChangeType> changeTypes = initialChangeTypes();
  /**
   * The tracker keeps this strong lambda in a field while observables are only given the
   * `WeakObserver` wrapper below.
   */
  private final Observer<ChangeEvent> propertyChanged = event -> handleChangeEvent(event);
  private final WeakObserver<ChangeEvent> weakPropertyChanged = new WeakObserver<>(propertyChanged);
  /**
   * `super.trigger()` calls the base implementation directly, bypassing the override below that
   * would only reschedule. The set is then replaced rather than cleared, so the set already passed
   * to `createEvent` is not emptied here.
   */
  private final Runnable triggerRunnable = () -> {
    super.trigger();
    changeTypes = initialChangeTypes();
  };

  @Inject
  public StructureChangedTracker(RunLoop runLoop) {
    scheduleOnce = runLoop.scheduleOnce(triggerRunnable);
  }

  /**
   * Maps the event key to change types. A `priceEffectOverride` change matches no branch but still
   * schedules a trigger, with nothing added to the set.
   */
  private void handleChangeEvent(ChangeEvent event) {
    Key key = event.getKey();
    if (key == OrderEntryLeg.Property.quantity) {
      changeTypes.add(StructureChangedEvent.ChangeType.Quantity);
    } else if (key == OrderEntryLeg.Property.action) {
      changeTypes.add(StructureChangedEvent.ChangeType.Action);
    } else if (key == OrderEntry.Property.orderType) {
      changeTypes.add(StructureChangedEvent.ChangeType.OrderType);
    } else if (key == OrderEntryLeg.Property.security) {
      // A security swap can add up to three types at once. For example, moving from one call to a
      // put with a different strike and the same expiration adds `StrikePrice` and `OptionType`
      // only.
      Security oldSecurity = (Security) event.getOldValue();
      Security newSecurity = (Security) event.getNewValue();
      // Strikes are doubles, so they are compared through `NumberUtil.isEqual`; expiration code
      // and call/put are compared with `!=`.
      if (!NumberUtil.isEqual(oldSecurity.getStrikePrice(), newSecurity.getStrikePrice())) {
        changeTypes.add(StructureChangedEvent.ChangeType.StrikePrice);
      }
      if (oldSecurity.getExpirationCode() != newSecurity.getExpirationCode()) {
        changeTypes.add(StructureChangedEvent.ChangeType.ExpirationDate);
      }
      if (oldSecurity.getCallOrPut() != newSecurity.getCallOrPut()) {
        changeTypes.add(StructureChangedEvent.ChangeType.OptionType);
      }
    }
    trigger();
  }

  private EnumSet<StructureChangedEvent.ChangeType> initialChangeTypes() {
    return EnumSet.noneOf(StructureChangedEvent.ChangeType.class);
  }

  @Override
  protected StructureChangedEvent createEvent() {
    return new StructureChangedEvent(this, getOrderEntry(), changeTypes);
  }

  @Override
  public void trigger() {
    scheduleOnce.schedule();
  }

  @Override
  protected void setup() {
    // Order-level observers are added after the base setup; legs are wired separately through
    // `setupLegs`.
    super.setup();
    OrderEntry orderEntry = getOrderEntry();
    orderEntry.addObserver(OrderEntry.Property.orderType, weakPropertyChanged);
    orderEntry.addObserver(OrderEntry.Property.priceEffectOverride, weakPropertyChanged);
  }

  @Override
  protected void tearDown() {
    // Removes exactly the two order-level observers registered in `setup`, using the same weak
    // wrapper instance.
    super.tearDown();
    OrderEntry orderEntry = getOrderEntry();
    orderEntry.removeObserver(OrderEntry.Property.orderType, weakPropertyChanged);
    orderEntry.removeObserver(OrderEntry.Property.priceEffectOverride, weakPropertyChanged);
  }

  @Override
  protected void setupLegs(Iterable<OrderEntryLeg> legs) {
    // Each added leg records `LegAdded` in the pending set; it is reported with whichever trigger
    // runs next.
    for (OrderEntryLeg leg : legs) {
      leg.addObserver(OrderEntryLeg.Property.security, weakPropertyChanged);
      leg.addObserver(OrderEntryLeg.Property.quantity, weakPropertyChanged);
      leg.addObserver(OrderEntryLeg.Property.action, weakPropertyChanged);
      changeTypes.add(StructureChangedEvent.ChangeType.LegAdded);
    }
  }

  @Override
  protected void tearDownLegs(Iterable<OrderEntryLeg> legs) {
    // Unregisters the same three keys registered in `setupLegs` and records `LegRemoved` once per
    // leg.
    for (OrderEntryLeg leg : legs) {
      leg.removeObserver(OrderEntryLeg.Property.security, weakPropertyChanged);
      leg.removeObserver(OrderEntryLeg.Property.quantity, weakPropertyChanged);
      leg.removeObserver(OrderEntryLeg.Property.action, weakPropertyChanged);
      changeTypes.add(StructureChangedEvent.ChangeType.LegRemoved);
    }
  }

  public boolean isOrderEntryEmpty() {
    return OrderEntryUtil.isEmpty(getOrderEntry());
  }
}
