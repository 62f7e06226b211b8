/*
 * Holds account-level totals for a summary row that has no backing Account, and reuses its
 * superclass's position statistics for the per-position figures. Each setter first gets a change
 * event from willTrigger with the old and new value, then stores the new value, then passes the
 * event to trigger, so the event carries both values and fires after the field changes.
 * getPositionStatistics returns this same object, so account and position figures are read from
 * one instance.
 */
package com.cylania.trade.position;

import com.cylania.boule.ChangeEvent;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;

import java.util.Objects;

public class SummaryAccountStatistics extends SummaryPositionStatistics implements
		MutableBouleableAccountStatistics {

	private final String displayName;
	private double accountValue;
	private double cashValue;
	private double dayTradeExcessValue;
	private double stockBuyingPower;
	private double optionBuyingPower;
	private double dayTradingBuyingPower;
	private int completedTradesCount;
	/**
	 * Both Cost fields start null, unlike the superclass gain fields that start at Cost.ZERO, so
	 * their getters return null until a setter has run.
	 */
	private Cost pendingCashValue;
	private Cost currentValue;

	/**
	 * Passing null leaves security null, and the superclass skips getUnderlyingSecurity on null,
	 * so the underlying security is null too.
	 */
	public SummaryAccountStatistics(String displayName) {
		super(null);
		this.displayName = displayName;
	}

	@Override
	public Account getAccount() {
		// No Account object backs a summary; callers that need an identifier get the display name
		// from getAccountId.
		return null;
	}

	@Override
	public String getAccountId() {
		// The display name doubles as the id, so two summaries built with the same name report the
		// same id.
		return displayName;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public double getAccountValue() {
		return accountValue;
	}

	@Override
	public void setAccountValue(double accountValue) {
		// willTrigger runs before the assignment so it still reads the old value; unlike
		// setCurrentValue, no equality check is made before it.
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.accountValue, this.accountValue, accountValue);
		this.accountValue = accountValue;
		trigger(event);
	}

	@Override
	public double getCashValue() {
		return cashValue;
	}

	@Override
	public void setCashValue(double cashValue) {
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.cashValue, this.cashValue, cashValue);
		this.cashValue = cashValue;
		trigger(event);
	}

	@Override
	public double getDayTradeExcessValue() {
		return dayTradeExcessValue;
	}

	@Override
	public void setDayTradeExcessValue(double dayTradeExcess) {
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.dayTradeExcessValue, dayTradeExcessValue,
				dayTradeExcess);
		this.dayTradeExcessValue = dayTradeExcess;
		trigger(event);
	}

	@Override
	public double getStockBuyingPower() {
		return stockBuyingPower;
	}

	@Override
	public void setStockBuyingPower(double stockBuyingPower) {
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.stockBuyingPower, this.stockBuyingPower,
				stockBuyingPower);
		this.stockBuyingPower = stockBuyingPower;
		trigger(event);
	}

	@Override
	public double getOptionBuyingPower() {
		return optionBuyingPower;
	}

	@Override
	public void setOptionBuyingPower(double optionBuyingPower) {
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.optionBuyingPower, this.optionBuyingPower,
				optionBuyingPower);
		this.optionBuyingPower = optionBuyingPower;
		trigger(event);
	}

	@Override
	public double getDayTradingBuyingPower() {
		return dayTradingBuyingPower;
	}

	@Override
	public void setDayTradingBuyingPower(double dayTradingBuyingPower) {
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.dayTradingBuyingPower,
				this.dayTradingBuyingPower, dayTradingBuyingPower);
		this.dayTradingBuyingPower = dayTradingBuyingPower;
		trigger(event);
	}

	@Override
	public MutableBouleablePositionStatistics getPositionStatistics() {
		// Returns this object, so position figures read through it are the same ones the
		// superclass holds.
		return this;
	}

	@Override
	public int getCompletedTradesCount() {
		return completedTradesCount;
	}

	@Override
	public void setCompletedTradesCount(int completedTradesCount) {
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.completedTradesCount,
				this.completedTradesCount, completedTradesCount);
		this.completedTradesCount = completedTradesCount;
		trigger(event);
	}

	@Override
	public Cost getPendingCash() {
		return pendingCashValue;
	}

	@Override
	public void setPendingCash(Cost value) {
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.pendingCash, pendingCashValue, value);
		pendingCashValue = value;
		trigger(event);
	}

	@Override
	public Cost getCurrentValue() {
		return currentValue;
	}

	/**
	 * Overrides the superclass setter that writes to the adapter, so current value lives in this
	 * class's own field; the superclass clear() reaches this method when it sets Cost.ZERO.
	 */
	@Override
	public void setCurrentValue(Cost currentValue) {
		// Objects.equals counts null equal to null, so setting null on a fresh object, or
		// repeating the stored value, returns before any event is made.
		if (Objects.equals(this.currentValue, currentValue)) return;
		// The event is tagged with the account property, not
		// PositionStatistics.Property.currentValue.
		ChangeEvent event = willTrigger(MutableAccountStatistics.Property.currentValue, this.currentValue, currentValue);
		this.currentValue = currentValue;
		trigger(event);
	}
}
