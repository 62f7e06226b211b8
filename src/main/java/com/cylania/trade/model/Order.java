/*
 * Describes an order through read-only accessors, plus default methods that work out its cost from
 * them. getLimitCost turns the limit price into a Cost using getCostEffect, which picks the cost
 * effect from the price, the number of legs and the order type. Implementations supply the legs,
 * prices and type. The defaults only read through those getters, so their results follow whatever
 * the implementation returns.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.Date;
import java.util.List;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public interface Order {
  @JsProperty
  OrderType getOrderType();

  /**
   * Null by default. getCostEffect reads it only for STOP_LIMIT orders with two or more legs.
   */
  default CostEffect getPriceEffectOverride() {
    return null;
  }

  @JsProperty
  double getLimitPrice();

  @JsProperty
  double getStopTriggerPrice();

  @JsProperty
  TimeInForce getTimeInForce();

  @JsProperty
  Date getGoodTilCanceledAt();

  @JsProperty
  Security getUnderlyingSecurity();

  @JsProperty(name = "hasLegs")
  boolean hasLegs();

  @JsProperty
  ActionSecurityEntry getFirstLeg();

  @JsProperty
  List<? extends ActionSecurityEntry> getEntryLegs();

  @JsProperty
  double getNotionalValue();

  @JsMethod
  default boolean isSingleLeg() {
    return getEntryLegs().size() == 1;
  }

  @JsMethod
  default boolean isStockOnly() {
    return SecurityEntriesUtil.isStockOnly(getEntryLegs());
  }

  @JsMethod
  default Cost getLimitCost() {
    double limitPrice = getLimitPrice();
    // A market order or an unset (NaN) limit price has no limit cost, so null is returned rather
    // than a zero Cost.
    if (getOrderType() == OrderType.MARKET || Double.isNaN(limitPrice)) {
      return null;
    }

    CostEffect costEffect = getCostEffect();
    // NO_COST returns the shared Cost.ZERO instead of building a new Cost.
    if (costEffect == CostEffect.NO_COST) {
      return Cost.ZERO;
    }
    return Cost.create(limitPrice, costEffect);
  }

  @JsMethod
  default CostEffect getCostEffect() {
    // Checked before the leg count, so a zero limit price gives NO_COST even when the order has
    // legs.
    if (NumberUtil.isEqual(getLimitPrice(), 0D)) {
      return CostEffect.NO_COST;
    }
    switch (getEntryLegs().size()) {
      case 0:
        return CostEffect.NO_COST;
      case 1:
        return getFirstLeg().getCostEffect();
      default:
        OrderType orderType = getOrderType();
        // With two or more legs, a STOP_LIMIT order uses a non-null override. Otherwise NET_CREDIT
        // gives CREDIT, and every other type, including STOP_LIMIT without an override, gives
        // DEBIT.
        if (orderType == OrderType.STOP_LIMIT && null != getPriceEffectOverride()) {
          return getPriceEffectOverride();
        }
        return orderType == OrderType.NET_CREDIT ? CostEffect.CREDIT : CostEffect.DEBIT;
    }
  }

  @JsMethod
  default @NonNull Quantity getDeliverableQuantityGcd() {
    return SecurityEntriesUtil.getDeliverableQuantityGcd(getEntryLegs());
  }

  default boolean shouldUsePriceEffectOverride() {
    // Matches the override branch of getCostEffect: true only for STOP_LIMIT orders that have legs
    // and more than one of them.
    if (!hasLegs() || isSingleLeg()) {
      return false;
    }

    return getOrderType() == OrderType.STOP_LIMIT;
  }
}
