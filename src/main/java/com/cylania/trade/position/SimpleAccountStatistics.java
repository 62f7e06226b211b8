/*
 * Accumulates account-level totals across several MutableAccountStatistics sources. A fresh
 * instance starts with every number at zero and both Cost fields at Cost.ZERO. Each adjust() call
 * adds one source into it, and apply() then writes the totals onto a target. The display name,
 * account id and position statistics are never stored, and their getters return null.
 */
package com.cylania.trade.position;

import com.cylania.trade.model.Cost;

public class SimpleAccountStatistics
        implements MutableAccountStatistics
{
  private double accountValue = 0.0;
  private double cashValue = 0.0;
  private double dayTradeExcessValue = 0.0;
  private double stockBuyingPower = 0.0;
  private double optionBuyingPower = 0.0;
  private double dayTradingBuyingPower = 0.0;
  private int completedTradesCount = 0;
  /**
   * Both Cost fields start at Cost.ZERO rather than null, so the first adjust() call has a value
   * to combine with.
   */
  private Cost pendingCashValue = Cost.ZERO;
  private Cost currentValue = Cost.ZERO;

  /**
   * Adds the source into the running totals and does not check for repeats. Starting fresh,
   * sources with accountValue 100 and 250 give 350, and adjusting with the same source twice
   * counts it twice.
   */
  public void adjust(MutableAccountStatistics source)
  {
    accountValue += source.getAccountValue();
    cashValue += source.getCashValue();
    dayTradeExcessValue += source.getDayTradeExcessValue();
    stockBuyingPower += source.getStockBuyingPower();
    optionBuyingPower += source.getOptionBuyingPower();
    dayTradingBuyingPower += source.getDayTradingBuyingPower();
    completedTradesCount += source.getCompletedTradesCount();
    // The Cost fields are replaced by whatever Cost.adjust returns, not changed through the old
    // reference.
    pendingCashValue = pendingCashValue.adjust(source.getPendingCash());
    currentValue = currentValue.adjust(source.getCurrentValue());
  }

  /**
   * Overwrites the target's fields with the totals instead of adding to them, so applying twice
   * gives the same result as applying once.
   */
  public void apply(MutableAccountStatistics target)
  {
    target.setAccountValue(accountValue);
    target.setCashValue(cashValue);
    target.setDayTradeExcessValue(dayTradeExcessValue);
    target.setStockBuyingPower(stockBuyingPower);
    target.setOptionBuyingPower(optionBuyingPower);
    target.setDayTradingBuyingPower(dayTradingBuyingPower);
    target.setCompletedTradesCount(completedTradesCount);
    target.setPendingCash(pendingCashValue);
    // Only a SummaryAccountStatistics target receives currentValue; any other target keeps its own
    // current value.
    if (target instanceof SummaryAccountStatistics)
    {
      ((SummaryAccountStatistics)target).setCurrentValue(currentValue);
    }
  }

  @Override
  public String getDisplayName()
  {
    return null;
  }

  @Override
  public String getAccountId()
  {
    return null;
  }

  @Override
  public double getAccountValue()
  {
    return accountValue;
  }

  @Override
  public void setAccountValue(double value)
  {
    this.accountValue = value;
  }

  @Override
  public double getCashValue()
  {
    return cashValue;
  }

  @Override
  public void setCashValue(double value)
  {
    this.cashValue = value;
  }

  @Override
  public double getDayTradeExcessValue()
  {
    return dayTradeExcessValue;
  }

  @Override
  public void setDayTradeExcessValue(double value)
  {
    this.dayTradeExcessValue = value;
  }

  @Override
  public double getStockBuyingPower()
  {
    return stockBuyingPower;
  }

  @Override
  public void setStockBuyingPower(double value)
  {
    this.stockBuyingPower = value;
  }

  @Override
  public double getOptionBuyingPower()
  {
    return optionBuyingPower;
  }

  @Override
  public void setOptionBuyingPower(double value)
  {
    this.optionBuyingPower = value;
  }

  @Override
  public double getDayTradingBuyingPower()
  {
    return dayTradingBuyingPower;
  }

  @Override
  public void setDayTradingBuyingPower(double value)
  {
    this.dayTradingBuyingPower = value;
  }

  @Override
  public int getCompletedTradesCount()
  {
    return completedTradesCount;
  }

  @Override
  public void setCompletedTradesCount(int value)
  {
    this.completedTradesCount = value;
  }

  @Override
  public MutableBouleablePositionStatistics getPositionStatistics()
  {
    return null;
  }

  @Override
  public Cost getPendingCash()
  {
    return pendingCashValue;
  }

  @Override
  public void setPendingCash(Cost value)
  {
    this.pendingCashValue = value;
  }

  /**
   * There is no setter for currentValue here, so it changes only through adjust().
   */
  @Override
  public Cost getCurrentValue()
  {
    return currentValue;
  }
}
