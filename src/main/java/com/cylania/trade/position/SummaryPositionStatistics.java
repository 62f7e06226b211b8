/*
 * Holds a set of position statistics as an observable BouleObject, mostly by forwarding each
 * getter and setter to a PositionStatisticsAdapter bound to this object. Only gain, yearGain and
 * unrealizedYearGain are kept in fields here; their setters return early on an equal value and
 * otherwise wrap the assignment between willTrigger and trigger. clear() resets a chosen set of
 * figures through the public setters, so a subclass that overrides a setter takes part in the
 * reset. security can be replaced later, but the underlying security is fixed when the object is
 * built.
 */
package com.cylania.trade.position;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.Security;

import java.util.Date;

import tasty.common.Percent;
import tasty.common.Quantity;

public class SummaryPositionStatistics extends BouleObject implements MutableBouleablePositionStatistics {

	/**
	 * Built in the field initializer with this, which runs before the constructor body, so the
	 * adapter exists before security is assigned.
	 */
	private final PositionStatisticsAdapter adapter = new PositionStatisticsAdapter(this);

	private Security security;
	/**
	 * Final and taken once from the constructor's security; setSecurity leaves it as it was, so
	 * after a change it can still hold the earlier security's underlying.
	 */
	private final Security underlyingSecurity;
	/**
	 * The three gain setters call equals on the stored value, so these fields must stay non-null;
	 * they start at Cost.ZERO for that reason.
	 */
	private Cost gain = Cost.ZERO;
	private Cost yearGain = Cost.ZERO;
	private Cost unrealizedYearGain = Cost.ZERO;

	public SummaryPositionStatistics(Security security) {
		this.security = security;
		// A null security, as SummaryAccountStatistics passes, gives a null underlying without
		// calling into Security.
		this.underlyingSecurity = null == security ? null : security.getUnderlyingSecurity();
	}

	@Override
	@NonNull
	public Quantity getNotionalMultiplier() {
		// Declared non-null on return; the value comes straight from the adapter.
		return adapter.getNotionalMultiplier();
	}

	public void setNotionalMultiplier(@NonNull Quantity notionalMultiplier) {
		adapter.setNotionalMultiplier(notionalMultiplier);
	}

	@Override
	public Security getSecurity() {
		return security;
	}

	/**
	 * Replaces the security without a change event and without refreshing underlyingSecurity.
	 */
	public void setSecurity(Security security) {
		this.security = security;
	}

	@Override
	public Security getUnderlyingSecurity() {
		return underlyingSecurity;
	}

	@Override
	public Percent getPop() {
		return adapter.getPop();
	}

	@Override
	public void setPop(Percent pop) {
		adapter.setPop(pop);
	}

	@Override
	public PortfolioPopService.Inputs getPopInputs() {
		return adapter.getPopInputs();
	}

	@Override
	public void setPopInputs(PortfolioPopService.Inputs popInputs) {
		adapter.setPopInputs(popInputs);
	}

	@Override
	public Cost getExtrinsicValue() {
		return adapter.getExtrinsicValue();
	}

	@Override
	public void setExtrinsicValue(Cost extrinsicValue) {
		adapter.setExtrinsicValue(extrinsicValue);
	}

	@Override
	@Deprecated
	public boolean isNotable() {
		// Still forwarded while deprecated, and clear() still resets it to false.
		return adapter.isNotable();
	}

	@Override
	@Deprecated
	public void setNotable(boolean isNotable) {
		adapter.setNotable(isNotable);
	}

	@Override
	public boolean hasUpcomingEarnings() {
		return adapter.hasUpcomingEarnings();
	}

	@Override
	public void setUpcomingEarnings(boolean hasUpcomingEarnings) {
		adapter.setUpcomingEarnings(hasUpcomingEarnings);
	}

	@Override
	public Cost getCost() {
		return adapter.getCost();
	}

	@Override
	public Cost getYearlyCost() {
		return adapter.getYearlyCost();
	}

	@Override
	public Cost getDailyCost() {
		return adapter.getDailyCost();
	}

	@Override
	public void setCost(Cost cost) {
		adapter.setCost(cost);
	}

	@Override
	public void setYearlyCost(Cost yearlyCost) {
		adapter.setYearlyCost(yearlyCost);
	}

	@Override
	public void setDailyCost(Cost dailyCost) {
		adapter.setDailyCost(dailyCost);
	}

	@Override
	public Cost getCostPerQuantity() {
		return adapter.getCostPerQuantity();
	}

	@Override
	public Cost getYearlyCostPerQuantity() {
		return adapter.getYearlyCostPerQuantity();
	}

	@Override
	public Cost getDailyCostPerQuantity() {
		return adapter.getDailyCostPerQuantity();
	}

	@Override
	public void setCostPerQuantity(Cost costPerQuantity) {
		adapter.setCostPerQuantity(costPerQuantity);
	}

	@Override
	public void setYearlyCostPerQuantity(Cost yearlyCostPerQuantity) {
		adapter.setYearlyCostPerQuantity(yearlyCostPerQuantity);
	}

	@Override
	public void setDailyCostPerQuantity(Cost dailyCostPerQuantity) {
		adapter.setDailyCostPerQuantity(dailyCostPerQuantity);
	}

	@Override
	public Cost getCurrentValue() {
		return adapter.getCurrentValue();
	}

	@Override
	public void setCurrentValue(Cost currentValue) {
		adapter.setCurrentValue(currentValue);
	}

	@Override
	public Cost getCurrentValuePerQuantity() {
		return adapter.getCurrentValuePerQuantity();
	}

	@Override
	public void setCurrentValuePerQuantity(Cost currentValuePerQuantity) {
		adapter.setCurrentValuePerQuantity(currentValuePerQuantity);
	}

	@Override
	public Cost getRealizedGain() {
		return adapter.getRealizedGain();
	}

	@Override
	public void setRealizedGain(Cost realizedGain) {
		adapter.setRealizedGain(realizedGain);
	}

	/**
	 * Read from the local field, not the adapter, as are getUnrealizedYearGain and getGain.
	 */
	@Override
	public Cost getYearGain() {
		return yearGain;
	}

	public void setYearGain(Cost yearGain) {
		// Equal values return at once, so no event is raised; otherwise willTrigger sees the old
		// value before it is replaced and trigger runs after.
		if (this.yearGain.equals(yearGain)) return;
		ChangeEvent e = willTrigger(PositionStatistics.Property.yearGain, this.yearGain, yearGain);
		this.yearGain = yearGain;
		trigger(e);
	}

	@Override
	public Cost getUnrealizedYearGain() {
		return unrealizedYearGain;
	}

	public void setUnrealizedYearGain(Cost unrealizedYearGain) {
		// Same pattern as setYearGain: skip on equal, else capture the event, assign, then
		// trigger.
		if (this.unrealizedYearGain.equals(unrealizedYearGain)) return;
		ChangeEvent e = willTrigger(PositionStatistics.Property.unrealizedYearGain, this.unrealizedYearGain,
				unrealizedYearGain);
		this.unrealizedYearGain = unrealizedYearGain;
		trigger(e);
	}

	@Override
	public Cost getGain() {
		return gain;
	}

	public void setGain(Cost gain) {
		// Same pattern as setYearGain; gain per quantity, by contrast, stays in the adapter.
		if (this.gain.equals(gain)) return;
		ChangeEvent e = willTrigger(PositionStatistics.Property.gain, this.gain, gain);
		this.gain = gain;
		trigger(e);
	}

	@Override
	public Cost getGainPerQuantity() {
		return adapter.getGainPerQuantity();
	}

	@Override
	public void setGainPerQuantity(Cost gainPerQuantity) {
		adapter.setGainPerQuantity(gainPerQuantity);
	}

	/**
	 * No setter exists here for this percentage; its value comes wholly from the adapter, as with
	 * getDayGainChange.
	 */
	@Override
	public Percent getGainChange() {
		return adapter.getGainChange();
	}

	@Override
	public Cost getDayGain() {
		return adapter.getDayGain();
	}

	@Override
	public void setDayGain(Cost dayGain) {
		adapter.setDayGain(dayGain);
	}

	@Override
	public Cost getDayGainPerQuantity() {
		return adapter.getDayGainPerQuantity();
	}

	@Override
	public void setDayGainPerQuantity(Cost dayGainPerQuantity) {
		adapter.setDayGainPerQuantity(dayGainPerQuantity);
	}

	@Override
	public Percent getDayGainChange() {
		return adapter.getDayGainChange();
	}

	@Override
	public Cost getUnrealizedDayGain() {
		return adapter.getUnrealizedDayGain();
	}

	@Override
	public void setUnrealizedDayGain(Cost unrealizedDayGain) {
		adapter.setUnrealizedDayGain(unrealizedDayGain);
	}

	@Override
	public Cost getRealizedDayGain() {
		return adapter.getRealizedDayGain();
	}

	@Override
	public void setRealizedDayGain(Cost realizedDayGain) {
		adapter.setRealizedDayGain(realizedDayGain);
	}

	@Override
	public Date getRealizedDayGainDate() {
		return adapter.getRealizedDayGainDate();
	}

	@Override
	public void setRealizedDayGainDate(Date realizedDayGainDate) {
		adapter.setRealizedDayGainDate(realizedDayGainDate);
	}

	@Override
	public Cost getRealizedToday() {
		return adapter.getRealizedToday();
	}

	@Override
	public void setRealizedToday(Cost realizedToday) {
		adapter.setRealizedToday(realizedToday);
	}

	@Override
	public Date getRealizedTodayDate() {
		return adapter.getRealizedTodayDate();
	}

	@Override
	public void setRealizedTodayDate(Date realizedTodayDate) {
		adapter.setRealizedTodayDate(realizedTodayDate);
	}

	@Override
	public double getDeltaNet() {
		return adapter.getDeltaNet();
	}

	@Override
	public void setDeltaNet(double delta) {
		adapter.setDeltaNet(delta);
	}

	@Override
	public double getDeltaPerQuantity() {
		return adapter.getDeltaPerQuantity();
	}

	@Override
	public void setDeltaPerQuantity(double deltaPerQuantity) {
		adapter.setDeltaPerQuantity(deltaPerQuantity);
	}

	@Override
	public double getThetaNet() {
		return adapter.getThetaNet();
	}

	@Override
	public void setThetaNet(double theta) {
		adapter.setThetaNet(theta);
	}

	@Override
	public double getThetaPerQuantity() {
		return adapter.getThetaPerQuantity();
	}

	@Override
	public void setThetaPerQuantity(double thetaPerQuantity) {
		adapter.setThetaPerQuantity(thetaPerQuantity);
	}

	@Override
	public double getGammaNet() {
		return adapter.getGammaNet();
	}

	@Override
	public void setGammaNet(double gamma) {
		adapter.setGammaNet(gamma);
	}

	@Override
	public double getGammaPerQuantity() {
		return adapter.getGammaPerQuantity();
	}

	@Override
	public void setGammaPerQuantity(double gammaPerQuantity) {
		adapter.setGammaPerQuantity(gammaPerQuantity);
	}

	@Override
	public double getVegaNet() {
		return adapter.getVegaNet();
	}

	@Override
	public void setVegaNet(double vega) {
		adapter.setVegaNet(vega);
	}

	@Override
	public double getVegaPerQuantity() {
		return adapter.getVegaPerQuantity();
	}

	@Override
	public void setVegaPerQuantity(double vegaPerQuantity) {
		adapter.setVegaPerQuantity(vegaPerQuantity);
	}

	@Override
	public boolean isInTheMoney() {
		return adapter.isInTheMoney();
	}

	@Override
	public void setInTheMoney(boolean inTheMoney) {
		adapter.setInTheMoney(inTheMoney);
	}

	@Override
	public boolean isInTheMoneyDanger() {
		return adapter.isInTheMoneyDanger();
	}

	@Override
	public void setInTheMoneyDanger(boolean inTheMoneyDanger) {
		adapter.setInTheMoneyDanger(inTheMoneyDanger);
	}

	@Override
	public Cost getCommissions() {
		return adapter.getCommissions();
	}

	@Override
	public void setCommissions(Cost commissions) {
		adapter.setCommissions(commissions);
	}

	@Override
	public Cost getFees() {
		return adapter.getFees();
	}

	@Override
	public void setFees(Cost fees) {
		adapter.setFees(fees);
	}

	@Override
	public double getBeta() {
		return adapter.getBeta();
	}

	@Override
	public void setBeta(double beta) {
		adapter.setBeta(beta);
	}

	@Override
	public double getBetaWeight() {
		return adapter.getBetaWeight();
	}

	@Override
	public void setBetaWeight(double betaWeight) {
		adapter.setBetaWeight(betaWeight);
	}

	@Override
	public double getBetaWeightedDeltaNet() {
		return adapter.getBetaWeightedDeltaNet();
	}

	@Override
	public void setBetaWeightedDeltaNet(double betaWeightedDeltaNet) {
		adapter.setBetaWeightedDeltaNet(betaWeightedDeltaNet);
	}

	@Override
	@NonNull
	public Quantity getDeliverableQuantity() {
		return adapter.getDeliverableQuantity();
	}

	/**
	 * Must be non-null, which is why clear() passes Quantity.ZERO rather than null.
	 */
	@Override
	public void setDeliverableQuantity(@NonNull Quantity quantity) {
		adapter.setDeliverableQuantity(quantity);
	}

	/**
	 * Resets figures to an empty state: beta, beta weight, beta-weighted delta and both delta
	 * values become NaN, pop becomes Percent.NaN, gamma, theta and vega become 0, money values
	 * become Cost.ZERO, flags false, futures details null and both day counts -1. Each reset goes
	 * through its setter, so overrides in a subclass run and events follow the usual path. Yearly
	 * and daily cost, their per-quantity forms, margin requirement, notional multiplier, pop
	 * inputs, realized-today values, both realized dates, in-the-money danger and security are not
	 * touched and keep their values.
	 */
	public void clear() {
		setBeta(Double.NaN);
		setBetaWeight(Double.NaN);
		setBetaWeightedDeltaNet(Double.NaN);
		setCommissions(Cost.ZERO);
		setCost(Cost.ZERO);
		setCostPerQuantity(Cost.ZERO);
		// Dispatches to an override when one exists; on SummaryAccountStatistics this sets its own
		// currentValue field, not the adapter's.
		setCurrentValue(Cost.ZERO);
		setCurrentValuePerQuantity(Cost.ZERO);
		setDayGain(Cost.ZERO);
		setDayGainPerQuantity(Cost.ZERO);
		setDeliverableQuantity(Quantity.ZERO);
		setDeltaNet(Double.NaN);
		setDeltaPerQuantity(Double.NaN);
		setExtrinsicValue(Cost.ZERO);
		setFees(Cost.ZERO);
		setGainPerQuantity(Cost.ZERO);
		setGammaNet(0);
		setGammaPerQuantity(0);
		setInTheMoney(false);
		setNotable(false);
		setPop(Percent.NaN);
		setRealizedGain(Cost.ZERO);
		setThetaNet(0);
		setThetaPerQuantity(0);
		setUpcomingEarnings(false);
		// On a fresh object this field is already Cost.ZERO, so the equality check returns and no
		// event is raised; the same holds for yearGain and gain below.
		setUnrealizedYearGain(Cost.ZERO);
		setVegaNet(0);
		setVegaPerQuantity(0);
		setYearGain(Cost.ZERO);
		setFuturesContractDetails(null);
		setGain(Cost.ZERO);
		setUnrealizedDayGain(Cost.ZERO);
		setRealizedDayGain(Cost.ZERO);
		// Both day counts are reset to -1, not 0.
		setDaysToExpiration(-1);
		setDaysSinceCreated(-1);
	}

	@Override
	public FuturesContract getFuturesContractDetails() {
		return adapter.getFuturesContractDetails();
	}

	/**
	 * clear() passes null here, so the adapter must accept a null futures contract.
	 */
	@Override
	public void setFuturesContractDetails(FuturesContract futuresContractDetails) {
		adapter.setFuturesContractDetails(futuresContractDetails);
	}

	@Override
	public Cost getMarginRequirement() {
		return adapter.getMarginRequirement();
	}

	@Override
	public void setMarginRequirement(Cost marginRequirement) {
		adapter.setMarginRequirement(marginRequirement);
	}

	@Override
	public int getDaysToExpiration() {
		return adapter.getDaysToExpiration();
	}

	@Override
	public void setDaysToExpiration(int daysToExpiration) {
		adapter.setDaysToExpiration(daysToExpiration);
	}

	@Override
	public int getDaysSinceCreated() {
		return adapter.getDaysSinceCreated();
	}

	@Override
	public void setDaysSinceCreated(int daysSinceCreated) {
		adapter.setDaysSinceCreated(daysSinceCreated);
	}

	@Override
	public Percent getExtrinsicRateOfReturn() {
		// Neither a setter nor a clear() step exists for this value here; it comes wholly from the
		// adapter.
		return adapter.getExtrinsicRateOfReturn();
	}
}
