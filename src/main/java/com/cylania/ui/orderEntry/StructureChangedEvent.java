/*
 * Event describing a structural change to an order entry, carrying the entry and the set of change
 * kinds. contains lets listeners test for one kind, such as LegAdded, without reading the whole
 * set.
 */
package com.cylania.ui.orderEntry;

import com.cylania.boule.Event;
import com.cylania.trade.model.OrderEntry;

import java.util.Set;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class StructureChangedEvent extends Event {

  public enum ChangeType {
    LegAdded,
    LegRemoved,
    OrderType,
    Action,
    Quantity,
    StrikePrice,
    ExpirationDate,
    OptionType
  }

  private final OrderEntry orderEntry;
  private final Set<ChangeType> changeTypes;

  public StructureChangedEvent(Object source, OrderEntry orderEntry, Set<ChangeType> changeTypes) {
    super(source, null);
    this.orderEntry = orderEntry;
    // The set is stored as given, so it must not be null for contains to work.
    this.changeTypes = changeTypes;
  }

  @JsProperty
  public OrderEntry getOrderEntry() {
    return orderEntry;
  }

  public Set<ChangeType> getChangeTypes() {
    return this.changeTypes;
  }

  @JsMethod
  public boolean contains(ChangeType changeType) {
    return changeTypes.contains(changeType);
  }
}
