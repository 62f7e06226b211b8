/*
 * One editable leg of an OrderEntry. The security, action and quantity are observable Boule
 * properties, and quantity never holds null, starting at Quantity.ZERO. The orderEntry
 * back-reference is a plain field that fires no events. OrderEntry's legs-array observers set it
 * when the leg is inserted and clear it when the leg is removed. KEY_ACCESSOR reads and writes the
 * security, so generic code can key legs by their security.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleNonNullProperty;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.Key;
import com.cylania.util.KeyAccessor;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.Quantity;

public class OrderEntryLeg extends ActionSecurityEntry {
  public static final KeyAccessor<Security, OrderEntryLeg> KEY_ACCESSOR = new KeyAccessor<Security, OrderEntryLeg>() {
    @Override
    public Security get(OrderEntryLeg object) {
      return object.getSecurity();
    }

    @Override
    public void set(OrderEntryLeg object, Security value) {
      object.setSecurity(value);
    }
  };

  @JsType
  public static enum Property implements Key {
    security, action, quantity
  }

  private final BouleProperty<Security> security = new BouleProperty<>(this, Property.security);
  private final BouleProperty<Action> action = new BouleProperty<>(this, Property.action);
  private final BouleNonNullProperty<Quantity> quantity = new BouleNonNullProperty<>(this, Property.quantity, Quantity.ZERO);
  private OrderEntry orderEntry;

  /**
   * Leaves security and action null until they are set.
   */
  public OrderEntryLeg() { }

  public OrderEntryLeg(Security security) {
    // Goes through setSecurity, so the initial value is stored by the property like any later
    // change.
    setSecurity(security);
  }

  @Override
  @JsProperty
  public Security getSecurity() {
    return security.get();
  }

  @JsMethod
  public BouleProperty<Security> securityProperty() {
    return security;
  }

  @JsProperty
  public void setSecurity(Security security) {
    this.security.set(security);
  }

  @Override
  @JsProperty
  public Action getAction() {
    return action.get();
  }

  @JsMethod
  public BouleProperty<Action> actionProperty() {
    return action;
  }

  @JsProperty
  public void setAction(Action action) {
    this.action.set(action);
  }

  @Override
  @JsProperty
  @NonNull
  public Quantity getQuantity() {
    return quantity.get();
  }

  @JsMethod
  public BouleProperty<Quantity> quantityProperty() {
    return quantity;
  }

  @JsProperty
  public void setQuantity(@NonNull Quantity quantity) {
    this.quantity.set(quantity);
  }

  public OrderEntry getOrderEntry() {
    return orderEntry;
  }

  /**
   * Called by OrderEntry's legs observers. Setting it elsewhere can leave it out of step with the
   * array that actually holds the leg.
   */
  public void setOrderEntry(OrderEntry orderEntry) {
    this.orderEntry = orderEntry;
  }
}
