/*
 * An observable record of one fill: its fill id, quantity, price and reported execution time. It
 * stores plain fields, and every setter follows the same three steps. It builds a ChangeEvent from
 * the old and new values with willTrigger, assigns the field, then fires the event with trigger.
 * Listeners therefore run after the new value has been stored.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.util.StringKeyAccessor;

import java.util.Date;
import java.util.Objects;

import tasty.common.Quantity;

public class OrderFill extends BouleObject {
  /**
   * Lets generic code read and write a fill's id as its string key.
   */
  public static final StringKeyAccessor<OrderFill> KEY_ACCESSOR = new StringKeyAccessor<OrderFill>() {
    @Override
    public String get(OrderFill object) {
      return object.getFillId();
    }

    @Override
    public void set(OrderFill object, String value) {
      object.setFillId(value);
    }
  };

  public static enum Property implements Key {
    fillId, quantity, price, executionReportedDateTime;
  }

  private String fillId;
  private Quantity quantity;
  private double price;
  private Date executionReportedDateTime;

  public String getFillId() {
    return fillId;
  }

  public void setFillId(String fillId) {
    ChangeEvent e = willTrigger(Property.fillId, this.fillId, fillId);
    this.fillId = fillId;
    trigger(e);
  }

  /**
   * Returns null on a fresh instance until setQuantity runs, even though the setter itself refuses
   * null.
   */
  @NonNull
  public Quantity getQuantity() {
    return quantity;
  }

  public void setQuantity(@NonNull Quantity quantity) {
    // requireNonNull throws before willTrigger builds an event, so a null leaves the field
    // unchanged and fires nothing.
    ChangeEvent e = willTrigger(Property.quantity, this.quantity, Objects.requireNonNull(quantity));
    this.quantity = quantity;
    trigger(e);
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    // The primitives are boxed for the event. The price starts at 0.0 until it is first set.
    ChangeEvent e = willTrigger(Property.price, Double.valueOf(this.price), Double.valueOf(price));
    this.price = price;
    trigger(e);
  }

  public Date getExecutionReportedDateTime() {
    return executionReportedDateTime;
  }

  public void setExecutionReportedDateTime(Date executionReportedDateTime) {
    ChangeEvent e = willTrigger(Property.executionReportedDateTime, this.executionReportedDateTime, executionReportedDateTime);
    this.executionReportedDateTime = executionReportedDateTime;
    trigger(e);
  }
}
