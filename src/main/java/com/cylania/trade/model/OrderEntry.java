/*
 * A mutable, observable order being built for submission. Each field is a Boule property keyed by
 * Property, and the constructor wires the rules between them. A before-observer rejects bad limit
 * prices. Array observers keep each leg's back-reference to this entry in step with the legs
 * array. Changes to the limit price, order type, price-effect override or legs recompute the
 * cached limitCost from Order's default logic. Switching the type to NET_CREDIT or NET_DEBIT also
 * sets the matching override, which triggers a further recompute. resetRequestState clears the
 * error container along with the inherited state.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleDoubleProperty;
import com.cylania.boule.BouleNonNullProperty;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.model.ErrorContainer;
import com.cylania.model.HasDetailedErrors;
import com.cylania.strategy.model.Strategy;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.ArrayProxy;
import com.cylania.util.DateUtil;
import com.cylania.util.RequestState;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

public class OrderEntry extends RequestState implements Order, HasDetailedErrors {
  public static final int SUBMITED_CODE = 100;

  public static final int ACCEPTED_CODE = 200;

  public static final int REJECTED_CODE = 400;

  @JsType
  public enum Property implements Key {
    /**
     * Keys that identify each observable property. The legs array has no key here and reports
     * changes through its own array observers.
     */
    strategy, strategyPlay, orderType, priceEffectOverride, limitPrice, timeInForce, orderId, goodTilCanceledAt, stopTriggerPrice, notionalValue, limitCost, errorContainer, tradingHours;
  }

  private final BouleProperty<String> orderId = new BouleProperty<>(this, Property.orderId);
  /**
   * Wrapped so that callers get only a read-only view. It is written only by the strategyPlay
   * listener.
   */
  private final BouleReadOnlyWrapperProperty<Strategy> strategy = new BouleReadOnlyWrapperProperty<>(this, Property.strategy);
  private final BouleProperty<StrategyPlay> strategyPlay = new BouleProperty<>(this, Property.strategyPlay);
  /**
   * Starts as LIMIT with a NaN limit price. The limit-price check allows NaN only while the entry
   * has no legs.
   */
  private final BouleNonNullProperty<OrderType> orderType = new BouleNonNullProperty<>(this, Property.orderType, OrderType.LIMIT);
  private final BouleProperty<CostEffect> priceEffectOverride = new BouleProperty<>(this, Property.priceEffectOverride, null);
  /**
   * NaN means no limit price has been set, and Order's getLimitCost then yields null.
   */
  private final BouleDoubleProperty limitPrice = new BouleDoubleProperty(this, Property.limitPrice, Double.NaN);
  /**
   * Holds the value last computed by updateLimitCost. Callers get it only through the read-only
   * view.
   */
  private final BouleReadOnlyWrapperProperty<Cost> limitCost = new BouleReadOnlyWrapperProperty<>(this, Property.limitCost);
  private final BouleDoubleProperty stopTriggerPrice = new BouleDoubleProperty(this, Property.stopTriggerPrice, Double.NaN);
  private final BouleNonNullProperty<TimeInForce> timeInForce = new BouleNonNullProperty<>(this, Property.timeInForce, TimeInForce.DAY);
  /**
   * Never null; starts as MARKET_HOURS.
   */
  private final BouleNonNullProperty<TradingHours> tradingHours = new BouleNonNullProperty<>(this, Property.tradingHours, TradingHours.MARKET_HOURS);
  /**
   * Compares by calendar day through DateUtil.isSameDay, so a different time on the same day
   * counts as equal to the current value.
   */
  private final BouleProperty<Date> goodTilCanceledAt = new BouleProperty<Date>(this, Property.goodTilCanceledAt) {
    @Override
    protected boolean isEquals(Date current, Date next) {
      return DateUtil.isSameDay(current, next);
    }
  };

  @NonNull
  private final BouleArray<OrderEntryLeg> legs = new ArrayProxy<>(4);

  private final BouleProperty<ErrorContainer> errorContainer = new BouleProperty<>(this, Property.errorContainer);
  private final BouleDoubleProperty notionalValue = new BouleDoubleProperty(this, Property.notionalValue);

  public OrderEntry() {
    // Runs ahead of each limit-price change, and an exception here propagates out of the setter.
    // Negative prices always throw. NaN throws for limit-like order types once the entry has legs.
    // For example, setLimitPrice(-1) throws, while setLimitPrice(NaN) on a LIMIT entry with no
    // legs passes.
    limitPrice.addBeforeObserver(event -> {
      double nextValue = (Double) event.getNewValue();
      if (nextValue < 0D) {
        throw new IllegalArgumentException("LimitPrice must be positive, but was " + nextValue);
      }
      if (Double.isNaN(nextValue) && OrderType.LIMIT_LIKE.contains(getOrderType()) && !isEmpty()) {
        throw new IllegalArgumentException("Limit price must be valid for limit orders");
      }
    });
    legs.addArrayBeforeObserver(event -> {
      // Set-at events are ignored by this hook. Only removals clear back-references.
      if (event.isSetAt()) {
        return;
      }

      // Before the change is applied, the range from start to start + removeCount still holds the
      // legs about to leave, so each has its orderEntry cleared.
      List<OrderEntryLeg> removed = event.getSource().subList(event.getStart(), event.getStart() + event.getRemoveCount());
      for (OrderEntryLeg leg : removed) {
        leg.setOrderEntry(null);
      }
    });
    legs.addArrayObserver(event -> {
      // After the change, the range from start to start + addCount holds the inserted legs, which
      // are pointed back at this entry.
      List<OrderEntryLeg> added = event.getSource().subList(event.getStart(), event.getStart() + event.getAddCount());
      for (OrderEntryLeg leg : added) {
        leg.setOrderEntry(this);
      }
    });

    // Derives the read-only strategy from the play. A null play clears it.
    strategyPlay.addSimpleListener(play -> setStrategy(null == play ? null : play.getStrategy()));

    // Each of these changes can alter the derived limit cost, so it is recomputed and cached
    // rather than computed on every read.
    addObserver(Property.limitPrice, this::updateLimitCost);
    addObserver(Property.orderType, this::updateLimitCost);
    addObserver(Property.priceEffectOverride, this::updateLimitCost);
    legs.addArrayObserver(this::updateLimitCost);
    // Only NET_CREDIT and NET_DEBIT set an override. Any other type leaves the previous override
    // in place.
    orderType.addListener((oldValue, newValue) -> syncPriceEffectOverride(newValue));
  }

  private void updateLimitCost(Event event) {
    // Order.super calls the interface default rather than this class's getLimitCost, which would
    // only return the cached value.
    this.limitCost.set(Order.super.getLimitCost());
  }

  private void syncPriceEffectOverride(OrderType orderType) {
    if (orderType == OrderType.NET_CREDIT) {
      this.setPriceEffectOverride(CostEffect.CREDIT);
    } else if (orderType == OrderType.NET_DEBIT) {
      this.setPriceEffectOverride(CostEffect.DEBIT);
    }
  }

  @JsProperty
  public boolean isEmpty() {
    return legs.isEmpty();
  }

  @JsProperty
  public String getOrderId() {
    return orderId.get();
  }

  public void setOrderId(String orderId) {
    this.orderId.set(orderId);
  }

  @JsProperty
  public Strategy getStrategy() {
    return strategy.get();
  }

  @JsMethod
  public BouleReadOnlyProperty<Strategy> strategyProperty() {
    // Only a read-only view is exposed. The private setter is called solely from the strategyPlay
    // listener.
    return strategy.getReadOnlyProperty();
  }

  private void setStrategy(Strategy strategy) {
    this.strategy.set(strategy);
  }

  @JsProperty
  public StrategyPlay getStrategyPlay() {
    return strategyPlay.get();
  }

  @JsMethod
  public BouleProperty<StrategyPlay> strategyPlayProperty() {
    return strategyPlay;
  }

  public void setStrategyPlay(StrategyPlay strategyPlay) {
    this.strategyPlay.set(strategyPlay);
  }

  @Override
  @NonNull
  public OrderType getOrderType() {
    return orderType.get();
  }

  @JsMethod
  public BouleNonNullProperty<OrderType> orderTypeProperty() {
    return orderType;
  }

  @JsProperty
  public void setOrderType(@NonNull OrderType orderType) {
    this.orderType.set(orderType);
  }

  @Override
  public CostEffect getPriceEffectOverride() {
    return priceEffectOverride.get();
  }

  public BouleProperty<CostEffect> priceEffectOverrideProperty() {
    return priceEffectOverride;
  }

  public void setPriceEffectOverride(CostEffect priceEffectOverride) {
    this.priceEffectOverride.set(priceEffectOverride);
  }

  @Override
  public double getLimitPrice() {
    return limitPrice.getValue();
  }

  @JsMethod
  public BouleDoubleProperty limitPriceProperty() {
    return limitPrice;
  }

  @JsProperty
  public void setLimitPrice(double limitPrice) {
    this.limitPrice.setValue(limitPrice);
  }

  @Override
  @NonNull
  public TimeInForce getTimeInForce() {
    return timeInForce.get();
  }

  @JsMethod
  public BouleProperty<TimeInForce> timeInForceProperty() {
    return timeInForce;
  }

  @JsProperty
  public void setTimeInForce(@NonNull TimeInForce timeInForce) {
    this.timeInForce.set(timeInForce);
  }

  @NonNull
  public TradingHours getTradingHours() {
    return tradingHours.get();
  }

  @JsProperty
  public void setTradingHours(@NonNull TradingHours tradingHours) {
    this.tradingHours.set(tradingHours);
  }

  @Override
  public Date getGoodTilCanceledAt() {
    return goodTilCanceledAt.get();
  }

  @JsMethod
  public BouleProperty<Date> goodTilCanceledAtProperty() {
    return goodTilCanceledAt;
  }

  @JsProperty
  public void setGoodTilCanceledAt(Date goodTilCanceledAt) {
    this.goodTilCanceledAt.set(goodTilCanceledAt);
  }

  @Override
  public Security getUnderlyingSecurity() {
    // Taken from the first leg only. The result is null when there are no legs or when that leg
    // has no security.
    if (!hasLegs()) {
      return null;
    }

    Security security = legs.getFirstObject().getSecurity();
    if (null == security) {
      return null;
    }
    return security.getUnderlyingSecurity();
  }

  @NonNull
  public BouleArray<OrderEntryLeg> getLegs() {
    return legs;
  }

  @JsProperty(name = "allLegOptionTypesMatch")
  public boolean allLegOptionTypesMatch() {
    // True only when every leg reports the same call/put value. An empty order gives false because
    // the set stays empty. A null value counts as a distinct value of its own.
    Set<OptionType> optionTypes = new HashSet<>();
    for (OrderEntryLeg leg : legs) {
      optionTypes.add(leg.getCallOrPut());
    }
    return optionTypes.size() == 1;
  }

  /**
   * True when the order has legs and every leg is stock-like. An empty order gives false.
   */
  @JsProperty
  public boolean isStock() {
    if (legs.isEmpty()) {
      return false;
    }
    for (OrderEntryLeg leg : legs) {
      if (!leg.isStockLike()) {
        return false;
      }
    }
    return true;
  }

  @JsProperty
  public boolean isOpening() {
    return SecurityEntriesUtil.isOpeningOnly(getLegs());
  }

  @JsProperty
  public boolean isClosing() {
    return SecurityEntriesUtil.isClosingOnly(getLegs());
  }

  @JsProperty
  public boolean isRolling() {
    return SecurityEntriesUtil.isRolling(getLegs());
  }

  @Override
  public OrderEntryLeg getFirstLeg() {
    // Null rather than an exception when there are no legs.
    return legs.isEmpty() ? null : legs.getFirstObject();
  }

  @Override
  public double getStopTriggerPrice() {
    return stopTriggerPrice.getValue();
  }

  @JsMethod
  public BouleDoubleProperty stopTriggerProperty() {
    return stopTriggerPrice;
  }

  @JsProperty
  public void setStopTriggerPrice(double stopTriggerPrice) {
    this.stopTriggerPrice.setValue(stopTriggerPrice);
  }

  @Override
  public void resetRequestState() {
    super.resetRequestState();
    setErrorContainer(null);
  }

  @Override
  public ErrorContainer getErrorContainer() {
    return errorContainer.get();
  }

  public BouleProperty<ErrorContainer> errorContainerProperty() {
    return errorContainer;
  }

  @Override
  public void setErrorContainer(ErrorContainer errorContainer) {
    this.errorContainer.set(errorContainer);
  }

  @Override
  public boolean hasLegs() {
    return !legs.isEmpty();
  }

  @Override
  @NonNull
  public List<? extends ActionSecurityEntry> getEntryLegs() {
    // Returns the live legs array itself, not a copy.
    return getLegs();
  }

  @Override
  public double getNotionalValue() {
    return notionalValue.getValue();
  }

  public BouleDoubleProperty notionalValueProperty() {
    return notionalValue;
  }

  public void setNotionalValue(double notionalValue) {
    this.notionalValue.setValue(notionalValue);
  }

  @JsMethod
  public BouleReadOnlyProperty<Cost> limitCostProperty() {
    return limitCost.getReadOnlyProperty();
  }

  @Override
  public Cost getLimitCost() {
    // Returns the value cached by updateLimitCost, so it reflects the last observed change and not
    // a fresh computation.
    return limitCost.get();
  }
}
