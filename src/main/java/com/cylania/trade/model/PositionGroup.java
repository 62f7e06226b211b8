/*
 * Collects delegated position entries, keyed by their security, under one account and one
 * underlying security. Nearly every statistics getter and setter forwards unchanged to a
 * PositionStatisticsAdapter built around this group, so the adapter owns those values. The name is
 * the only property this class stores and announces itself, firing a change event on each set.
 * Identity rests on account, underlying and id alone, never on entries, name or statistics.
 */
package com.cylania.trade.model;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.position.MutableBouleablePositionStatistics;
import com.cylania.trade.position.PositionStatisticsAdapter;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsProperty;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Represents a group of {@link PositionEntryDelegated}s for one account and underlying security.
 * The group's statistics are kept in a {@link PositionStatisticsAdapter}.
 */
public final class PositionGroup extends BouleObject implements MutableBouleablePositionStatistics, BelongsToAccount {
  /**
   * Keys groups by id, the accessor that PositionGroups uses for its map. set always throws
   * because id is final and cannot be rewritten through the map.
   */
  public static final KeyAccessor<String, PositionGroup> KEY_ACCESSOR = new KeyAccessor<String, PositionGroup>() {
    @Override
    public String get(final PositionGroup object) {
      return object.getId();
    }

    @Override
    public void set(final PositionGroup object,
                    final String value) {
      throw new UnsupportedOperationException();
    }
  };

  /**
   * Unique id of this position group.
   */
  private final String id;
  private String name;

  /**
   * Keyed by each entry's security. Unlike PositionGroups, which gives its map a factory that
   * builds a group from a key, this map gets noCreator.
   */
  private final ArrayProxyMap<Security, PositionEntryDelegated> entries;
  private final Account account;
  private final Security underlyingSecurity;

  /**
   * An arbitrary object kept for callers and exposed to JavaScript. Setting it fires no change
   * event, unlike setName.
   */
  private Object sourceData;

  public PositionGroup(final String id,
                       final Account account,
                       final Security underlyingSecurity) {
    this.id = id;
    this.entries = new ArrayProxyMap<>(PositionEntryDelegated.class, new KeyAccessor<Security, PositionEntryDelegated>() {
      @Override
      public Security get(final PositionEntryDelegated object) {
        return object.getSecurity();
      }

      @Override
      public void set(final PositionEntryDelegated object,
                      final Security value) {
        throw new UnsupportedOperationException();
      }
    }, ArrayProxyMap.<Security, PositionEntryDelegated>noCreator());

    this.account = account;
    this.underlyingSecurity = underlyingSecurity;
  }

  @Override
  public Account getAccount() {
    return account;
  }

  /**
   * Reports the underlying security as this group's security, so code that asks any
   * BelongsToAccount for its security gets the underlying.
   */
  @Override
  public Security getSecurity() {
    return getUnderlyingSecurity();
  }

  @Override
  public Security getUnderlyingSecurity() {
    return underlyingSecurity;
  }

  public String getId() {
    return id;
  }

  @JsProperty
  public String getName() {
    return name;
  }

  /**
   * The event is prepared from the old value before the assignment and fired after it, so
   * observers run once the new name is already in place.
   */
  public void setName(final String name) {
    final ChangeEvent event = willTrigger(Property.name, this.name, name);
    this.name = name;
    trigger(event);
  }

  /**
   * The live map is returned, not a copy, so callers add and remove entries on this group
   * directly.
   */
  @JsProperty
  public ArrayProxyMap<Security, PositionEntryDelegated> getEntries() {
    return entries;
  }

  /**
   * Field initializers run before the constructor body, so when this adapter is built, the group's
   * id, entries, account and underlying are still null.
   */
  private final PositionStatisticsAdapter adapter = new PositionStatisticsAdapter(this);

  @Override
  public Percent getPop() {
    return adapter.getPop();
  }

  @Override
  public void setPop(final Percent pop) {
    adapter.setPop(pop);
  }

  @Override
  public PortfolioPopService.Inputs getPopInputs() {
    return adapter.getPopInputs();
  }

  @Override
  public void setPopInputs(final PortfolioPopService.Inputs popInputs) {
    adapter.setPopInputs(popInputs);
  }

  @Override
  public Cost getExtrinsicValue() {
    return adapter.getExtrinsicValue();
  }

  @Override
  public void setExtrinsicValue(final Cost extrinsicValue) {
    adapter.setExtrinsicValue(extrinsicValue);
  }

  @Override
  @Deprecated
  public boolean isNotable() {
    return adapter.isNotable();
  }

  @Override
  @Deprecated
  public void setNotable(final boolean isNotable) {
    adapter.setNotable(isNotable);
  }

  @Override
  public boolean hasUpcomingEarnings() {
    return adapter.hasUpcomingEarnings();
  }

  @Override
  public void setUpcomingEarnings(final boolean hasUpcomingEarnings) {
    adapter.setUpcomingEarnings(hasUpcomingEarnings);
  }

  @Override
  public Cost getCost() {
    return adapter.getCost();
  }

  /**
   * A null cost is turned into Cost.ZERO before it reaches the adapter. No other setter here maps
   * null this way.
   */
  @Override
  public void setCost(Cost cost) {
    if (null == cost) cost = Cost.ZERO;
    adapter.setCost(cost);
  }

  @Override
  public Cost getYearlyCost() {
    return adapter.getYearlyCost();
  }

  @Override
  public void setYearlyCost(final Cost yearlyCost) {
    adapter.setYearlyCost(yearlyCost);
  }

  @Override
  public Cost getCostPerQuantity() {
    return adapter.getCostPerQuantity();
  }

  @Override
  public void setCostPerQuantity(final Cost costPerQuantity) {
    adapter.setCostPerQuantity(costPerQuantity);
  }

  @Override
  public Cost getYearlyCostPerQuantity() {
    return adapter.getYearlyCostPerQuantity();
  }

  @Override
  public void setYearlyCostPerQuantity(final Cost yearlyCostPerQuantity) {
    adapter.setYearlyCostPerQuantity(yearlyCostPerQuantity);
  }

  @Override
  public Cost getCurrentValue() {
    return adapter.getCurrentValue();
  }

  @Override
  public void setCurrentValue(final Cost currentValue) {
    adapter.setCurrentValue(currentValue);
  }

  @Override
  public Cost getCurrentValuePerQuantity() {
    return adapter.getCurrentValuePerQuantity();
  }

  @Override
  public void setCurrentValuePerQuantity(final Cost currentValuePerQuantity) {
    adapter.setCurrentValuePerQuantity(currentValuePerQuantity);
  }

  @Override
  public Cost getRealizedGain() {
    return adapter.getRealizedGain();
  }

  @Override
  public void setRealizedGain(final Cost realizedGain) {
    adapter.setRealizedGain(realizedGain);
  }

  /**
   * Year gain, gain, unrealized year gain, gain change, day gain change and extrinsic rate of
   * return have getters but no setters in this class. Their values come only from the adapter.
   */
  @Override
  public Cost getYearGain() {
    return adapter.getYearGain();
  }

  @Override
  public Cost getGain() {
    return adapter.getGain();
  }

  @Override
  public Cost getUnrealizedYearGain() {
    return adapter.getUnrealizedYearGain();
  }

  @Override
  public Cost getGainPerQuantity() {
    return adapter.getGainPerQuantity();
  }

  @Override
  public void setGainPerQuantity(final Cost gainPerQuantity) {
    adapter.setGainPerQuantity(gainPerQuantity);
  }

  @Override
  public Percent getGainChange() {
    return adapter.getGainChange();
  }

  @Override
  public Cost getDayGain() {
    return adapter.getDayGain();
  }

  @Override
  public void setDayGain(final Cost dayGain) {
    adapter.setDayGain(dayGain);
  }

  @Override
  public Cost getUnrealizedDayGain() {
    return adapter.getUnrealizedDayGain();
  }

  @Override
  public void setUnrealizedDayGain(final Cost unrealizedDayGain) {
    adapter.setUnrealizedDayGain(unrealizedDayGain);
  }

  @Override
  public Cost getRealizedDayGain() {
    return adapter.getRealizedDayGain();
  }

  /**
   * Static helper that forwards to the adapter's own static trade-date calculation. It does not
   * use any group.
   */
  @Deprecated
  public static Date getTradeDate(final Date now,
                                  final Security underlyingSecurity) {
    return PositionStatisticsAdapter.getTradeDate(now, underlyingSecurity);
  }

  @Override
  public void setRealizedDayGain(final Cost realizedDayGain) {
    adapter.setRealizedDayGain(realizedDayGain);
  }

  @Override
  public Date getRealizedDayGainDate() {
    return adapter.getRealizedDayGainDate();
  }

  @Override
  public void setRealizedDayGainDate(final Date realizedDayGainDate) {
    adapter.setRealizedDayGainDate(realizedDayGainDate);
  }

  @Override
  public Cost getDayGainPerQuantity() {
    return adapter.getDayGainPerQuantity();
  }

  @Override
  public void setDayGainPerQuantity(final Cost dayGainPerQuantity) {
    adapter.setDayGainPerQuantity(dayGainPerQuantity);
  }

  @Override
  public Percent getDayGainChange() {
    return adapter.getDayGainChange();
  }

  /**
   * The greeks come in net and per-quantity pairs, each stored separately in the adapter. Setting
   * one value of a pair here does not touch the other.
   */
  @Override
  public double getDeltaNet() {
    return adapter.getDeltaNet();
  }

  @Override
  public void setDeltaNet(final double delta) {
    adapter.setDeltaNet(delta);
  }

  @Override
  public double getDeltaPerQuantity() {
    return adapter.getDeltaPerQuantity();
  }

  @Override
  public void setDeltaPerQuantity(final double deltaPerQuantity) {
    adapter.setDeltaPerQuantity(deltaPerQuantity);
  }

  @Override
  public double getThetaNet() {
    return adapter.getThetaNet();
  }

  @Override
  public void setThetaNet(final double theta) {
    adapter.setThetaNet(theta);
  }

  @Override
  public double getThetaPerQuantity() {
    return adapter.getThetaPerQuantity();
  }

  @Override
  public void setThetaPerQuantity(final double thetaPerQuantity) {
    adapter.setThetaPerQuantity(thetaPerQuantity);
  }

  @Override
  public double getGammaNet() {
    return adapter.getGammaNet();
  }

  @Override
  public void setGammaNet(final double gamma) {
    adapter.setGammaNet(gamma);
  }

  @Override
  public double getGammaPerQuantity() {
    return adapter.getGammaPerQuantity();
  }

  @Override
  public void setGammaPerQuantity(final double gammaPerQuantity) {
    adapter.setGammaPerQuantity(gammaPerQuantity);
  }

  @Override
  public double getVegaNet() {
    return adapter.getVegaNet();
  }

  @Override
  public void setVegaNet(final double vega) {
    adapter.setVegaNet(vega);
  }

  @Override
  public double getVegaPerQuantity() {
    return adapter.getVegaPerQuantity();
  }

  @Override
  public void setVegaPerQuantity(final double vegaPerQuantity) {
    adapter.setVegaPerQuantity(vegaPerQuantity);
  }

  @Override
  public boolean isInTheMoney() {
    return adapter.isInTheMoney();
  }

  @Override
  public void setInTheMoney(final boolean inTheMoney) {
    adapter.setInTheMoney(inTheMoney);
  }

  @Override
  public Cost getCommissions() {
    return adapter.getCommissions();
  }

  @Override
  public void setCommissions(final Cost commissions) {
    adapter.setCommissions(commissions);
  }

  @Override
  public Cost getFees() {
    return adapter.getFees();
  }

  @Override
  public void setFees(final Cost fees) {
    adapter.setFees(fees);
  }

  @Override
  public double getBeta() {
    return adapter.getBeta();
  }

  @Override
  public void setBeta(final double beta) {
    adapter.setBeta(beta);
  }

  @Override
  public double getBetaWeight() {
    return adapter.getBetaWeight();
  }

  @Override
  public void setBetaWeight(final double betaWeight) {
    adapter.setBetaWeight(betaWeight);
  }

  @Override
  public double getBetaWeightedDeltaNet() {
    return adapter.getBetaWeightedDeltaNet();
  }

  @Override
  public void setBetaWeightedDeltaNet(final double betaWeightedDeltaNet) {
    adapter.setBetaWeightedDeltaNet(betaWeightedDeltaNet);
  }

  @Override
  public Quantity getDeliverableQuantity() {
    return adapter.getDeliverableQuantity();
  }

  @Override
  public void setDeliverableQuantity(final Quantity quantity) {
    adapter.setDeliverableQuantity(quantity);
  }

  @Override
  public FuturesContract getFuturesContractDetails() {
    return adapter.getFuturesContractDetails();
  }

  @Override
  public void setFuturesContractDetails(final FuturesContract futuresContractDetails) {
    adapter.setFuturesContractDetails(futuresContractDetails);
  }

  @Override
  public Quantity getNotionalMultiplier() {
    return adapter.getNotionalMultiplier();
  }

  public void setNotionalMultiplier(final Quantity notionalMultiplier) {
    adapter.setNotionalMultiplier(notionalMultiplier);
  }

  @Override
  public void setMarginRequirement(final Cost marginRequirement) {
    adapter.setMarginRequirement(marginRequirement);
  }

  @Override
  public Cost getMarginRequirement() {
    return adapter.getMarginRequirement();
  }

  @Override
  public void setRealizedTodayDate(final Date realizedTodayDate) {
    adapter.setRealizedTodayDate(realizedTodayDate);
  }

  @Override
  public Date getRealizedTodayDate() {
    return adapter.getRealizedTodayDate();
  }

  @Override
  public void setRealizedToday(final Cost realizedToday) {
    adapter.setRealizedToday(realizedToday);
  }

  @Override
  public Cost getRealizedToday() {
    return adapter.getRealizedToday();
  }

  @Override
  public void setDailyCost(final Cost cost) {
    adapter.setDailyCost(cost);
  }

  @Override
  public Cost getDailyCost() {
    return adapter.getDailyCost();
  }

  @Override
  public void setDailyCostPerQuantity(final Cost dailyCostPerQuantity) {
    adapter.setDailyCostPerQuantity(dailyCostPerQuantity);
  }

  @Override
  public Cost getDailyCostPerQuantity() {
    return adapter.getDailyCostPerQuantity();
  }

  @Override
  public boolean isInTheMoneyDanger() {
    return adapter.isInTheMoneyDanger();
  }

  @Override
  public void setInTheMoneyDanger(final boolean inTheMoneyDanger) {
    adapter.setInTheMoneyDanger(inTheMoneyDanger);
  }

  @JsProperty
  public Object getSourceData() {
    return sourceData;
  }

  public void setSourceData(final Object sourceData) {
    this.sourceData = sourceData;
  }

  @Override
  public int getDaysToExpiration() {
    return adapter.getDaysToExpiration();
  }

  @Override
  public void setDaysToExpiration(final int daysToExpiration) {
    adapter.setDaysToExpiration(daysToExpiration);
  }

  @Override
  public int getDaysSinceCreated() {
    return adapter.getDaysSinceCreated();
  }

  @Override
  public void setDaysSinceCreated(final int daysSinceCreated) {
    adapter.setDaysSinceCreated(daysSinceCreated);
  }

  @Override
  public Percent getExtrinsicRateOfReturn() {
    return adapter.getExtrinsicRateOfReturn();
  }

  /**
   * Groups with the same account, underlying and id are equal even when their entries or
   * statistics differ. All three fields are dereferenced without null checks.
   */
  @Override
  public boolean equals(final Object other) {
    if (this == other) return true;
    if (null == other || getClass() != other.getClass()) return false;

    final PositionGroup that = (PositionGroup) other;

    return account.equals(that.account)
        && underlyingSecurity.equals(that.underlyingSecurity)
        && id.equals(that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(account, underlyingSecurity, id);
  }

  /**
   * Holds the only change key this class fires itself. Statistics events are left to the adapter.
   */
  public enum Property implements Key {
    name
  }
}
