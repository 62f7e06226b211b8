/*
 * Keeps observable time-in-force state for the attached order entry: the allowed order types, the
 * allowed time-in-force options, the entry's current order type, and whether a good-til date can
 * be set and its earliest value. All of these are recalculated by update(). update() runs through
 * a ScheduleOnce on the run loop, which is triggered by the structure tracker and by changes to
 * the attached entry's timeInForce. setOrderEntry moves those subscriptions from the old entry to
 * the new one. Whenever a new options list is set, an entry whose time in force is not in that
 * list is moved to the list's first option.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.service.OrderTypesCalculator;
import com.cylania.trade.util.TimeInForceUtil;
import com.cylania.trade.util.TradeUtil;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.SessionScope;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;

@SessionScope
public class OrderEntryTimeInForceState extends BouleObject {
  public enum Property implements Key {
    minimumGoodTilCanceledAt,
    goodTilCanceledAtSettable,
    orderTypes,
    currentOrderType,
    timeInForceOptions,
  }

  private final RunLoopUpdater scheduler;
  private final BouleProperty<List<TimeInForce>>           timeInForceOptions          = new BouleProperty<>(this, Property.timeInForceOptions, Collections.emptyList());
  private final BouleProperty<Set<OrderType>>              orderTypes                  = new BouleProperty<>(this, Property.orderTypes, Collections.emptySet());
  private final BouleReadOnlyWrapperProperty<OrderType>    currentOrderType            = new BouleReadOnlyWrapperProperty<>(this, Property.currentOrderType);
  /**
   * Copies the entry's new orderType into currentOrderType. The cast assumes that the event's new
   * value is an OrderType.
   */
  private final Observer<ChangeEvent>                      orderTypeChanged            = new Observer<ChangeEvent>() {
    @Override public void observe(ChangeEvent event) {
      setCurrentOrderType((OrderType) event.getNewValue());
    }
  };
  /**
   * The entry only receives this weak wrapper. This object keeps orderTypeChanged in a field, so
   * the wrapped observer stays reachable for as long as this state does.
   */
  private final WeakObserver<ChangeEvent>                  weakOrderTypeChanged        = new WeakObserver<>(orderTypeChanged);
  private final BouleReadOnlyWrapperProperty<Date>         minimumGoodTilCanceledAt    = new BouleReadOnlyWrapperProperty<>(this, Property.minimumGoodTilCanceledAt);
  private final BouleBooleanProperty                       goodTilCanceledAtSettable   = new BouleBooleanProperty(this, Property.goodTilCanceledAtSettable);

  private OrderEntry orderEntry;
  private final OrderTypesCalculator orderTypesCalculator;

  @Inject public OrderEntryTimeInForceState(StructureChangedTracker structureChangedTracker,
                                            RunLoop runLoop,
                                            OrderTypesCalculator orderTypesCalculator) {
    this.orderTypesCalculator = orderTypesCalculator;
    // update is never called directly from the listeners; it is routed through the scheduler. The
    // subscription on the next line makes structure changes schedule it.
    scheduler = new RunLoopUpdater(new ScheduleOnce(runLoop, this::update));
    scheduler.on(structureChangedTracker);
    // Each new options list is checked against the attached entry's current time in force.
    timeInForceOptions.addSimpleListener(this::updateTimeInForceBasedOnOptions);
  }

  private void updateTimeInForceBasedOnOptions(List<TimeInForce> timeInForceOptions) {
    if (null == orderEntry) {
      return;
    }
    // For example, if the options are [GTD] and the entry holds EXT, EXT is not contained, so the
    // entry is switched to GTD. This relies on the list being non-empty whenever it lacks the
    // entry's value.
    if (!timeInForceOptions.contains(orderEntry.getTimeInForce())) {
      orderEntry.setTimeInForce(timeInForceOptions.get(0));
    }
  }

  @JsProperty public OrderEntry getOrderEntry() {
    return orderEntry;
  }

  public void setOrderEntry(OrderEntry orderEntry) {
    // Unsubscribe from the previous entry first. Otherwise its timeInForce and orderType changes
    // would keep driving this state after it has been replaced.
    if (null != this.orderEntry) {
      scheduler.off(this.orderEntry, OrderEntry.Property.timeInForce);
      this.orderEntry.removeObserver(OrderEntry.Property.orderType, weakOrderTypeChanged);
    }
    this.orderEntry = orderEntry;
    if (null != this.orderEntry) {
      scheduler.on(this.orderEntry, OrderEntry.Property.timeInForce);
      this.orderEntry.addObserver(OrderEntry.Property.orderType, weakOrderTypeChanged);
      // The observer only reports later changes, so the entry's current order type is copied here
      // right away. A null entry clears it instead.
      setCurrentOrderType(this.orderEntry.getOrderType());
    } else {
      setCurrentOrderType(null);
    }
  }

  public void update() {
    OrderEntry orderEntry = getOrderEntry();
    // forEntry is called even when no entry is attached, so in that case it receives null.
    setOrderTypes(orderTypesCalculator.forEntry(orderEntry));
    // EXT combined with a stop-like order type is resolved by forcing LIMIT before the options are
    // computed, so determineTimeInForceOptions sees the adjusted entry.
    if (null != orderEntry && orderEntry.getTimeInForce() == TimeInForce.EXT && OrderType.isStopLike(orderEntry.getOrderType())) {
      orderEntry.setOrderType(OrderType.LIMIT);
    }
    List<TimeInForce> options = TimeInForceUtil.determineTimeInForceOptions(orderEntry);

    // Setting the options can fire updateTimeInForceBasedOnOptions. That may change the entry's
    // timeInForce, which in turn schedules another update through the run loop.
    setTimeInForceOptions(options);
    updateMinimumGoodTilCanceledAt();
  }

  private void updateMinimumGoodTilCanceledAt() {
    OrderEntry orderEntry = getOrderEntry();
    // A good-til date is settable only when the entry's time in force is GTD. The minimum date is
    // recomputed from the current clock on every update, even when no entry is attached.
    setGoodTilCanceledAtSettable(null != orderEntry && TimeInForce.GTD == orderEntry.getTimeInForce());
    setMinimumGoodTilCanceledAt(TradeUtil.nextEquitiesMarketClose(new Date()));
  }

  @JsMethod public BouleProperty<List<TimeInForce>> timeInForceOptionsProperty() {
    return timeInForceOptions;
  }

  public List<TimeInForce> getTimeInForceOptions() {
    return timeInForceOptions.get();
  }

  public void setTimeInForceOptions(List<TimeInForce> timeInForceOptions) {
    this.timeInForceOptions.set(timeInForceOptions);
  }

  @JsMethod public BouleProperty<Set<OrderType>> orderTypesProperty() {
    return orderTypes;
  }

  public Set<OrderType> getOrderTypes() {
    return orderTypes.get();
  }

  public void setOrderTypes(Set<OrderType> orderTypes) {
    this.orderTypes.set(orderTypes);
  }

  /**
   * Callers get a read-only view. Only setOrderEntry and the orderType observer write this value.
   */
  @JsMethod public BouleReadOnlyProperty<OrderType> currentOrderTypeProperty() {
    return currentOrderType.getReadOnlyProperty();
  }

  public OrderType getCurrentOrderType() {
    return currentOrderType.get();
  }

  private void setCurrentOrderType(OrderType orderType) {
    currentOrderType.set(orderType);
  }

  @JsMethod
  public BouleReadOnlyProperty<Date> minimumGoodTilCanceledAtProperty() {
    return minimumGoodTilCanceledAt.getReadOnlyProperty();
  }

  public Date getMinimumGoodTilCanceledAt() {
    return minimumGoodTilCanceledAt.get();
  }

  private void setMinimumGoodTilCanceledAt(Date date) {
    minimumGoodTilCanceledAt.set(date);
  }

  /**
   * A read-only view; only updateMinimumGoodTilCanceledAt changes this flag.
   */
  @JsMethod public BouleBooleanReadOnlyProperty goodTilCanceledAtSettableProperty() {
    return goodTilCanceledAtSettable.getReadOnlyProperty();
  }

  public boolean isGoodTilCanceledAtSettable() {
    return goodTilCanceledAtSettable.getValue();
  }

  private void setGoodTilCanceledAtSettable(boolean applies) {
    goodTilCanceledAtSettable.setValue(applies);
  }
}
