/*
 * Holds the statistics of one trading position, such as costs, gains, Greeks, beta figures and
 * dates, as plain fields, and reports every change through a BouleablePositionStatistics target
 * that it wraps. Setters first capture a ChangeEvent from the target with willTrigger, then assign
 * the field, then pass the event back through trigger. Gains and percentage changes are not
 * stored; they are ComputedProperty objects bound to the target, with listed trigger properties
 * and a computer. The current trading date is worked out in the constructor and again in
 * setRealizedTodayDate, and the two realized-today getters compare their stored dates with it.
 */
package com.cylania.trade.position;

import androidx.annotation.NonNull;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ComputedProperty;
import com.cylania.boule.computed.Computer;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TradeUtil;
import com.cylania.util.DateUtil;

import java.util.Date;
import java.util.Objects;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

/**
 * Every setter that fires an event uses the same willTrigger, assign, trigger order, so a new
 * setter should follow it. Field initializers further down run before the constructor body, so
 * stored values such as cost and currentValue already hold their defaults when the computed
 * properties are built.
 */
public class PositionStatisticsAdapter implements MutablePositionStatistics {
    /**
     * Receives every change event and serves as the source object that each computed property
     * reads from; the constructor rejects null with a NullPointerException.
     */
    protected final BouleablePositionStatistics target;
    /**
     * Trading day used by getRealizedDayGain and getRealizedToday; it is set in the constructor
     * and refreshed only in setRealizedTodayDate, so it does not advance by itself.
     */
    private Date tradingDate;

    public PositionStatisticsAdapter(BouleablePositionStatistics target) {
        this.target = Objects.requireNonNull(target);

        // Year gain is derived from realizedGain and unrealizedYearGain, so firing either of those
        // properties marks it for recomputation; Cost.ZERO is its value before any computation.
        yearGain = ComputedProperty.build(Cost.ZERO, target)
                .property(Property.yearGain)
                .triggers(Property.realizedGain, Property.unrealizedYearGain)
                .computer(PositionComputers.YEAR_GAIN_COMPUTER);

        // The futures or non-futures formulas are picked once, from the security the target
        // reports at construction time; a null security falls to the non-futures branch, and a
        // later change of security does not switch formulas.
        if (null != target.getSecurity() && target.getSecurity().getAssetType().isFutures()) {
            // Futures gains are worked out per unit from currentValuePerQuantity and
            // costPerQuantity, scaled by notionalMultiplier, so those three properties are its
            // triggers.
            this.unrealizedYearGain = ComputedProperty.build(Cost.ZERO, target)
                    .property(Property.unrealizedYearGain)
                    .triggers(Property.currentValuePerQuantity, Property.costPerQuantity, Property.notionalMultiplier)
                    .computer(PositionComputers.FUTURES_UNREALIZED_YEAR_GAIN_COMPUTER);
            this.gain = ComputedProperty.build(Cost.ZERO, target)
                    .property(Property.gain)
                    .triggers(Property.currentValuePerQuantity, Property.costPerQuantity, Property.notionalMultiplier)
                    .computer(PositionComputers.FUTURES_GAIN_COMPUTER);
        } else {
            // Other assets use the total currentValue against yearlyCost for the year figure and
            // against cost for the overall gain.
            this.unrealizedYearGain = ComputedProperty.build(Cost.ZERO, target)
                    .property(Property.unrealizedYearGain)
                    .triggers(Property.currentValue, Property.yearlyCost)
                    .computer(PositionComputers.UNREALIZED_YEAR_GAIN_COMPUTER);
            this.gain = ComputedProperty.build(Cost.ZERO, target)
                    .property(Property.gain)
                    .triggers(Property.currentValue, Property.cost)
                    .computer(PositionComputers.GAIN_COMPUTER);
        }

        // Depends on gain, which is itself computed, so a change to currentValue or cost reaches
        // gainChange through gain. It starts at Percent.NaN until computed.
        this.gainChange = ComputedProperty.build(Percent.NaN, target)
                .property(Property.gainChange)
                .triggers(Property.gain, Property.cost)
                .computer(gainChangeComputer);
        // Recomputed when dayGain or currentValue fires; dayGainChangeComputer divides one by the
        // other.
        this.dayGainChange = ComputedProperty.build(Percent.NaN, target)
                .property(Property.dayGainChange)
                .triggers(Property.dayGain, Property.currentValue)
                .computer(dayGainChangeComputer);
        // Rate of return on extrinsic value, recomputed when extrinsic value, days to expiration
        // or margin requirement fire; it starts at Percent.ZERO rather than NaN.
        this.extrinsicRateOfReturn = ComputedProperty.build(
                        Percent.ZERO,
                        target
                )
                .property(Property.extrinsicRateOfReturn)
                .triggers(
                        Property.extrinsicValue,
                        Property.daysToExpiration,
                        Property.marginRequirement
                )
                .computer(PositionComputers::computeExtrinsicRateOfReturn);

        // Uses the futures trade-date rule only when the target's underlying security is a futures
        // asset; otherwise it uses the equity rule.
        this.tradingDate = getTradeDate(new Date(), getUnderlyingSecurity());
    }

    /**
     * The event is requested before the field changes, and the caller keeps it until after
     * assignment, so the target sees both old and new values and fires only once the new value is
     * in place.
     */
    protected ChangeEvent willTrigger(Key key, Object oldValue, Object newValue) {
        return this.target.willTrigger(key, oldValue, newValue);
    }

    protected void trigger(ChangeEvent event) {
        this.target.trigger(event);
    }

    @Override
    public Security getSecurity() {
        return this.target.getSecurity();
    }

    @Override
    public Security getUnderlyingSecurity() {
        return this.target.getUnderlyingSecurity();
    }

    private Percent pop = Percent.NaN;
    /**
     * Setting this fires no change event, so nothing bound to the target recomputes when the
     * inputs are replaced.
     */
    private PortfolioPopService.Inputs popInputs;

    @Override
    public Percent getPop() {
        return this.pop;
    }

    @Override
    public void setPop(Percent pop) {
        // Unlike most setters here, this one has no equality check, so it fires an event even when
        // the same value is set again.
        var event = willTrigger(Property.pop, this.pop, pop);
        this.pop = pop;
        trigger(event);
    }

    @Override
    public PortfolioPopService.Inputs getPopInputs() {
        return popInputs;
    }

    @Override
    public void setPopInputs(PortfolioPopService.Inputs popInputs) {
        this.popInputs = popInputs;
    }

    private Cost extrinsicValue = Cost.ZERO;

    @Override
    public Cost getExtrinsicValue() {
        return extrinsicValue;
    }

    @Override
    public void setExtrinsicValue(Cost extrinsicValue) {
        var event = willTrigger(Property.extrinsicValue, this.extrinsicValue, extrinsicValue);
        this.extrinsicValue = extrinsicValue;
        trigger(event);
    }

    private boolean isNotable = false;

    @Override
    @Deprecated
    public boolean isNotable() {
        return this.isNotable;
    }

    @Override
    @Deprecated
    public void setNotable(boolean isNotable) {
        // An unchanged flag returns early so listeners are not notified of a non-change.
        if (this.isNotable == isNotable) {
            return;
        }
        var event = willTrigger(Property.notable, this.isNotable, isNotable);
        this.isNotable = isNotable;
        trigger(event);
    }

    private boolean hasUpcomingEarnings = false;

    @Override
    public boolean hasUpcomingEarnings() {
        return hasUpcomingEarnings;
    }

    @Override
    public void setUpcomingEarnings(boolean hasUpcomingEarnings) {
        if (this.hasUpcomingEarnings == hasUpcomingEarnings) {
            return;
        }
        var event = willTrigger(Property.hasUpcomingEarnings, this.hasUpcomingEarnings, hasUpcomingEarnings);
        this.hasUpcomingEarnings = hasUpcomingEarnings;
        trigger(event);
    }

    private Cost cost = Cost.ZERO;

    @Override
    public Cost getCost() {
        return this.cost;
    }

    @Override
    public void setCost(Cost cost) {
        // Objects.equals lets a null current or new cost be compared without throwing; an equal
        // cost fires nothing, so gain and gainChange are not recomputed.
        if (Objects.equals(this.cost, cost)) {
            return;
        }
        var event = willTrigger(Property.cost, this.cost, cost);
        this.cost = cost;
        trigger(event);
    }

    private Cost yearlyCost = Cost.ZERO;

    @Override
    public Cost getYearlyCost() {
        return this.yearlyCost;
    }

    @Override
    public void setYearlyCost(Cost yearlyCost) {
        // Compared with equals on the current field, which holds a non-null value from its
        // Cost.ZERO default onward.
        if (this.yearlyCost.equals(yearlyCost)) {
            return;
        }
        var event = willTrigger(Property.yearlyCost, this.yearlyCost, yearlyCost);
        this.yearlyCost = yearlyCost;
        trigger(event);
    }

    private Cost dailyCost = Cost.ZERO;

    @Override
    public Cost getDailyCost() {
        return this.dailyCost;
    }

    @Override
    public void setDailyCost(Cost dailyCost) {
        if (this.dailyCost.equals(dailyCost)) {
            return;
        }
        var event = willTrigger(Property.dailyCost, this.dailyCost, dailyCost);
        this.dailyCost = dailyCost;
        trigger(event);
    }

    private Cost costPerQuantity = Cost.ZERO;

    @Override
    public Cost getCostPerQuantity() {
        return costPerQuantity;
    }

    @Override
    public void setCostPerQuantity(Cost costPerQuantity) {
        if (Objects.equals(this.costPerQuantity, costPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.costPerQuantity, this.costPerQuantity, costPerQuantity);
        this.costPerQuantity = costPerQuantity;
        trigger(event);
    }

    private Cost yearlyCostPerQuantity = Cost.ZERO;

    @Override
    public Cost getYearlyCostPerQuantity() {
        return yearlyCostPerQuantity;
    }

    @Override
    public void setYearlyCostPerQuantity(Cost yearlyCostPerQuantity) {
        if (this.yearlyCostPerQuantity.equals(yearlyCostPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.yearlyCostPerQuantity, this.yearlyCostPerQuantity, yearlyCostPerQuantity);
        this.yearlyCostPerQuantity = yearlyCostPerQuantity;
        trigger(event);
    }

    private Cost dailyCostPerQuantity = Cost.ZERO;

    @Override
    public Cost getDailyCostPerQuantity() {
        return dailyCostPerQuantity;
    }

    @Override
    public void setDailyCostPerQuantity(Cost dailyCostPerQuantity) {
        if (this.dailyCostPerQuantity.equals(dailyCostPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.dailyCostPerQuantity, this.dailyCostPerQuantity, dailyCostPerQuantity);
        this.dailyCostPerQuantity = dailyCostPerQuantity;
        trigger(event);
    }

    private Cost currentValue = Cost.ZERO;

    @Override
    public Cost getCurrentValue() {
        return currentValue;
    }

    @Override
    public void setCurrentValue(Cost currentValue) {
        if (Objects.equals(this.currentValue, currentValue)) {
            return;
        }
        var event = willTrigger(Property.currentValue, this.currentValue, currentValue);
        this.currentValue = currentValue;
        trigger(event);
    }

    private Cost currentValuePerQuantity = Cost.ZERO;

    @Override
    public Cost getCurrentValuePerQuantity() {
        return currentValuePerQuantity;
    }

    @Override
    public void setCurrentValuePerQuantity(Cost currentValuePerQuantity) {
        // For futures positions this property is a trigger of both unrealizedYearGain and gain.
        if (this.currentValuePerQuantity.equals(currentValuePerQuantity)) {
            return;
        }
        var event = willTrigger(Property.currentValuePerQuantity, this.currentValuePerQuantity, currentValuePerQuantity);
        this.currentValuePerQuantity = currentValuePerQuantity;
        trigger(event);
    }

    /**
     * Realized gain feeds yearGain through the trigger list set up in the constructor.
     */
    private Cost realizedGain = Cost.ZERO;

    private final ComputedProperty<Cost, BouleablePositionStatistics> yearGain;

    private final ComputedProperty<Cost, BouleablePositionStatistics> gain;

    private final ComputedProperty<Cost, BouleablePositionStatistics> unrealizedYearGain;

    @Override
    public Cost getRealizedGain() {
        return realizedGain;
    }

    @Override
    public void setRealizedGain(Cost realizedGain) {
        // No equality check, so every call fires and yearGain is marked for recomputation even
        // when the value is unchanged.
        var event = willTrigger(Property.realizedGain, this.realizedGain, realizedGain);
        this.realizedGain = realizedGain;
        trigger(event);
    }

    @Override
    public Cost getYearGain() {
        // Returns the value held by the computed property; when it recomputes is decided by the
        // triggers given in the constructor.
        return yearGain.get();
    }

    @Override
    public Cost getGain() {
        return gain.get();
    }

    @Override
    public Cost getUnrealizedYearGain() {
        return unrealizedYearGain.get();
    }

    private Cost gainPerQuantity = Cost.ZERO;

    @Override
    public Cost getGainPerQuantity() {
        return gainPerQuantity;
    }

    @Override
    public void setGainPerQuantity(Cost gainPerQuantity) {
        if (this.gainPerQuantity.equals(gainPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.gainPerQuantity, this.gainPerQuantity, gainPerQuantity);
        this.gainPerQuantity = gainPerQuantity;
        trigger(event);
    }

    /**
     * Gain as a fraction of cost. Its sign comes from the gain's debit flag, not from the division
     * alone.
     */
    public static final Computer<Percent, BouleablePositionStatistics> gainChangeComputer = new Computer<>() {
        @Override
        public Percent compute(BouleablePositionStatistics src) {
            var cost = src.getCost();
            // A missing or zero cost gives 0 percent instead of dividing by zero.
            if (null == cost || cost.isZero()) {
                return Percent.ZERO;
            }
            var gain = src.getGain();
            if (null == gain) {
                return Percent.NaN;
            }
            // Worked example: gain value 50 and cost value 200 give 0.25, which becomes 25
            // percent.
            var decimal = gain.getValue() / cost.getValue();

            // A debit gain flips the sign, so the same 50 against 200 yields -0.25 when the gain
            // is a debit.
            if (gain.isDebit()) {
                decimal *= -1;
            }

            return Percent.fromDecimal(decimal);
        }
    };

    private final ComputedProperty<Percent, BouleablePositionStatistics> gainChange;

    @Override
    public Percent getGainChange() {
        return gainChange.get();
    }

    private Cost dayGain = Cost.ZERO;

    @Override
    public Cost getDayGain() {
        return dayGain;
    }

    @Override
    public void setDayGain(Cost dayGain) {
        if (this.dayGain.equals(dayGain)) {
            return;
        }
        var event = willTrigger(Property.dayGain, this.dayGain, dayGain);
        this.dayGain = dayGain;
        trigger(event);
    }

    private Cost unrealizedDayGain = Cost.ZERO;

    @Override
    public Cost getUnrealizedDayGain() {
        return unrealizedDayGain;
    }

    @Override
    public void setUnrealizedDayGain(Cost unrealizedDayGain) {
        var event = willTrigger(Property.unrealizedDayGain, this.unrealizedDayGain, unrealizedDayGain);
        this.unrealizedDayGain = unrealizedDayGain;
        trigger(event);
    }

    private Cost realizedDayGain = Cost.ZERO;

    /**
     * Returns the stored amount when no date is recorded or the date falls on the current trading
     * day, and Cost.ZERO when the date is from another day, so an old figure reads as nothing
     * realized today.
     */
    @Override
    public Cost getRealizedDayGain() {
        if (null == realizedDayGainDate) {
            return realizedDayGain;
        }
        // Only the calendar day is compared, as done by DateUtil.isSameDay, against the
        // tradingDate cached on this object.
        if (DateUtil.isSameDay(getRealizedDayGainDate(), tradingDate)) {
            return realizedDayGain;
        }
        return Cost.ZERO;
    }

    /**
     * Static and given "now" as a parameter so callers can work out a trade date for any moment. A
     * null underlying security is treated as non-futures.
     */
    public static Date getTradeDate(Date now, Security underlyingSecurity) {
        if (null != underlyingSecurity && underlyingSecurity.getAssetType().isFutures()) {
            return TradeUtil.futuresTradeDate(now);
        }
        return TradeUtil.equityTradeDate(now);
    }

    @Override
    public void setRealizedDayGain(Cost realizedDayGain) {
        // Null is stored as Cost.ZERO, so getRealizedDayGain never hands back null from this
        // setter.
        if (null == realizedDayGain) {
            realizedDayGain = Cost.ZERO;
        }
        var event = willTrigger(Property.realizedDayGain, this.realizedDayGain, realizedDayGain);
        this.realizedDayGain = realizedDayGain;
        trigger(event);
    }

    private Date realizedDayGainDate = null;

    @Override
    public Date getRealizedDayGainDate() {
        return realizedDayGainDate;
    }

    @Override
    public void setRealizedDayGainDate(Date realizedDayGainDate) {
        var event = willTrigger(Property.realizedDayGainDate, this.realizedDayGainDate, realizedDayGainDate);
        this.realizedDayGainDate = realizedDayGainDate;
        trigger(event);
    }

    /**
     * Read through getRealizedToday, which applies the same same-day rule as realizedDayGain,
     * using realizedTodayDate.
     */
    private Cost realizedToday = Cost.ZERO;

    @Override
    public Cost getRealizedToday() {
        if (null == realizedTodayDate) {
            return realizedToday;
        }
        if (DateUtil.isSameDay(getRealizedTodayDate(), tradingDate)) {
            return realizedToday;
        }
        return Cost.ZERO;
    }

    @Override
    public void setRealizedToday(Cost realizedToday) {
        var event = willTrigger(Property.realizedToday, this.realizedToday, realizedToday);
        this.realizedToday = realizedToday;
        trigger(event);
    }

    private Date realizedTodayDate = null;

    @Override
    public Date getRealizedTodayDate() {
        return realizedTodayDate;
    }

    @Override
    public void setRealizedTodayDate(Date realizedTodayDate) {
        var event = willTrigger(Property.realizedTodayDate, this.realizedTodayDate, realizedTodayDate);
        this.realizedTodayDate = realizedTodayDate;

        // Refreshed after the date is stored and before the event fires, so listeners calling
        // getRealizedToday compare against the current trading date rather than the one from
        // construction.
        this.tradingDate = getTradeDate(new Date(), getUnderlyingSecurity());

        trigger(event);
    }

    private Cost dayGainPerQuantity = Cost.ZERO;

    @Override
    public Cost getDayGainPerQuantity() {
        return dayGainPerQuantity;
    }

    @Override
    public void setDayGainPerQuantity(Cost dayGainPerQuantity) {
        if (this.dayGainPerQuantity.equals(dayGainPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.dayGainPerQuantity, this.dayGainPerQuantity, dayGainPerQuantity);
        this.dayGainPerQuantity = dayGainPerQuantity;
        trigger(event);
    }

    /**
     * Day gain as a fraction of current value. The sign is again taken from the day gain's debit
     * flag.
     */
    public static final Computer<Percent, BouleablePositionStatistics> dayGainChangeComputer = new Computer<>() {
        @Override
        public Percent compute(BouleablePositionStatistics src) {
            var dayGain = src.getDayGain();
            var currentValue = src.getCurrentValue();
            // Only a null current value returns NaN; a zero current value reaches the division.
            if (null == currentValue) {
                return Percent.NaN;
            }
            // Worked example: day gain value 10 over current value 400 gives 0.025, which becomes
            // 2.5 percent, or -2.5 percent when the day gain is a debit.
            var decimal = dayGain.getValue() / currentValue.getValue();

            if (dayGain.isDebit()) {
                decimal *= -1;
            }

            return Percent.fromDecimal(decimal);
        }
    };

    private final ComputedProperty<Percent, BouleablePositionStatistics> dayGainChange;

    @Override
    public Percent getDayGainChange() {
        return dayGainChange.get();
    }

    /**
     * Delta, beta, beta weight and beta-weighted delta start at NaN, while theta, gamma and vega
     * start at 0.
     */
    private double delta = Double.NaN;

    @Override
    public double getDeltaNet() {
        return delta;
    }

    @Override
    public void setDeltaNet(double delta) {
        // Doubles are compared through NumberUtil.isEqual instead of ==, and a value it reports as
        // equal fires no event.
        if (NumberUtil.isEqual(this.delta, delta)) {
            return;
        }
        var event = willTrigger(Property.deltaNet, this.delta, delta);
        this.delta = delta;
        trigger(event);
    }

    private double deltaPerQuantity = Double.NaN;

    @Override
    public double getDeltaPerQuantity() {
        return deltaPerQuantity;
    }

    @Override
    public void setDeltaPerQuantity(double deltaPerQuantity) {
        if (NumberUtil.isEqual(this.deltaPerQuantity, deltaPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.deltaPerQuantity, this.deltaPerQuantity, deltaPerQuantity);
        this.deltaPerQuantity = deltaPerQuantity;
        trigger(event);
    }

    private double theta = 0;

    @Override
    public double getThetaNet() {
        return theta;
    }

    @Override
    public void setThetaNet(double theta) {
        if (NumberUtil.isEqual(this.theta, theta)) {
            return;
        }
        var event = willTrigger(Property.thetaNet, this.theta, theta);
        this.theta = theta;
        trigger(event);
    }

    private double thetaPerQuantity = 0;

    @Override
    public double getThetaPerQuantity() {
        return thetaPerQuantity;
    }

    @Override
    public void setThetaPerQuantity(double thetaPerQuantity) {
        if (NumberUtil.isEqual(this.thetaPerQuantity, thetaPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.thetaPerQuantity, this.thetaPerQuantity, thetaPerQuantity);
        this.thetaPerQuantity = thetaPerQuantity;
        trigger(event);
    }

    private double gamma = 0;

    @Override
    public double getGammaNet() {
        return gamma;
    }

    @Override
    public void setGammaNet(double gamma) {
        if (NumberUtil.isEqual(this.gamma, gamma)) {
            return;
        }
        var event = willTrigger(Property.gammaNet, this.gamma, gamma);
        this.gamma = gamma;
        trigger(event);
    }

    private double gammaPerQuantity = 0;

    @Override
    public double getGammaPerQuantity() {
        return gammaPerQuantity;
    }

    @Override
    public void setGammaPerQuantity(double gammaPerQuantity) {
        if (NumberUtil.isEqual(this.gammaPerQuantity, gammaPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.gammaPerQuantity, this.gammaPerQuantity, gammaPerQuantity);
        this.gammaPerQuantity = gammaPerQuantity;
        trigger(event);
    }

    private double vega = 0;

    @Override
    public double getVegaNet() {
        return vega;
    }

    @Override
    public void setVegaNet(double vega) {
        if (NumberUtil.isEqual(this.vega, vega)) {
            return;
        }
        var event = willTrigger(Property.vegaNet, this.vega, vega);
        this.vega = vega;
        trigger(event);
    }

    private double vegaPerQuantity = 0;

    @Override
    public double getVegaPerQuantity() {
        return vegaPerQuantity;
    }

    @Override
    public void setVegaPerQuantity(double vegaPerQuantity) {
        if (NumberUtil.isEqual(this.vegaPerQuantity, vegaPerQuantity)) {
            return;
        }
        var event = willTrigger(Property.vegaPerQuantity, this.vegaPerQuantity, vegaPerQuantity);
        this.vegaPerQuantity = vegaPerQuantity;
        trigger(event);
    }

    private boolean inTheMoney = false;

    @Override
    public boolean isInTheMoney() {
        return inTheMoney;
    }

    @Override
    public void setInTheMoney(boolean inTheMoney) {
        if (this.inTheMoney == inTheMoney) {
            return;
        }
        var event = willTrigger(Property.inTheMoney, this.inTheMoney, inTheMoney);
        this.inTheMoney = inTheMoney;
        trigger(event);
    }

    private boolean inTheMoneyDanger = false;

    @Override
    public boolean isInTheMoneyDanger() {
        return inTheMoneyDanger;
    }

    @Override
    public void setInTheMoneyDanger(boolean inTheMoneyDanger) {
        if (this.inTheMoneyDanger == inTheMoneyDanger) {
            return;
        }
        var event = willTrigger(Property.inTheMoneyDanger, this.inTheMoneyDanger, inTheMoneyDanger);
        this.inTheMoneyDanger = inTheMoneyDanger;
        trigger(event);
    }

    private Cost commissions = Cost.ZERO;

    @Override
    public Cost getCommissions() {
        return commissions;
    }

    @Override
    public void setCommissions(Cost commissions) {
        // Commissions and fees fire an event on every call, even when the value is the same.
        var event = willTrigger(Property.commissions, this.commissions, commissions);
        this.commissions = commissions;
        trigger(event);
    }

    private Cost fees = Cost.ZERO;

    @Override
    public Cost getFees() {
        return fees;
    }

    @Override
    public void setFees(Cost fees) {
        var event = willTrigger(Property.fees, this.fees, fees);
        this.fees = fees;
        trigger(event);
    }

    private double beta = Double.NaN;

    @Override
    public double getBeta() {
        return beta;
    }

    @Override
    public void setBeta(double beta) {
        if (NumberUtil.isEqual(this.beta, beta)) {
            return;
        }
        var event = willTrigger(Property.beta, this.beta, beta);
        this.beta = beta;
        trigger(event);
    }

    private double betaWeight = Double.NaN;

    @Override
    public double getBetaWeight() {
        return betaWeight;
    }

    @Override
    public void setBetaWeight(double betaWeight) {
        if (NumberUtil.isEqual(this.betaWeight, betaWeight)) {
            return;
        }
        var event = willTrigger(Property.betaWeight, this.betaWeight, betaWeight);
        this.betaWeight = betaWeight;
        trigger(event);
    }

    private double betaWeightedDeltaNet = Double.NaN;

    @Override
    public double getBetaWeightedDeltaNet() {
        return this.betaWeightedDeltaNet;
    }

    @Override
    public void setBetaWeightedDeltaNet(double betaWeightedDeltaNet) {
        if (NumberUtil.isEqual(this.betaWeightedDeltaNet, betaWeightedDeltaNet)) {
            return;
        }
        var event = willTrigger(Property.betaWeightedDeltaNet, this.betaWeightedDeltaNet, betaWeightedDeltaNet);
        this.betaWeightedDeltaNet = betaWeightedDeltaNet;
        trigger(event);
    }

    /**
     * Marked non-null and starts at Quantity.ZERO; callers rely on getDeliverableQuantity never
     * returning null.
     */
    private Quantity deliverableQuantity = Quantity.ZERO;

    @Override
    @NonNull
    public Quantity getDeliverableQuantity() {
        return this.deliverableQuantity;
    }

    @Override
    public void setDeliverableQuantity(@NonNull Quantity quantity) {
        // Assigned without an event, so listeners are not told when the deliverable quantity
        // changes.
        this.deliverableQuantity = quantity;
    }

    private FuturesContract futuresContractDetails;

    @Override
    public FuturesContract getFuturesContractDetails() {
        return futuresContractDetails;
    }

    @Override
    public void setFuturesContractDetails(FuturesContract futuresContractDetails) {
        if (Objects.equals(this.futuresContractDetails, futuresContractDetails)) {
            return;
        }
        var event = willTrigger(Property.futuresContractDetails, this.futuresContractDetails, futuresContractDetails);
        this.futuresContractDetails = futuresContractDetails;
        trigger(event);
    }

    /**
     * Starts at the helper's default multiplier, so futures gain computations have a value before
     * contract details arrive.
     */
    private Quantity notionalMultiplier = FuturesContractHelper.DEFAULT_NOTIONAL_MULTIPLIER;

    @Override
    @NonNull
    public Quantity getNotionalMultiplier() {
        return this.notionalMultiplier;
    }

    public void setNotionalMultiplier(@NonNull Quantity notionalMultiplier) {
        // requireNonNull throws on null before any comparison, so a null multiplier never replaces
        // the stored one.
        if (this.notionalMultiplier.equals(Objects.requireNonNull(notionalMultiplier))) {
            return;
        }
        final var event = willTrigger(Property.notionalMultiplier, this.notionalMultiplier, notionalMultiplier);
        this.notionalMultiplier = notionalMultiplier;
        trigger(event);
    }

    /**
     * Starts null, unlike the other Cost fields, so Objects.equals is used for comparison and
     * readers must allow a missing margin.
     */
    private Cost marginRequirement = null;

    @Override
    public Cost getMarginRequirement() {
        return marginRequirement;
    }

    @Override
    public void setMarginRequirement(Cost marginRequirement) {
        if (Objects.equals(marginRequirement, this.marginRequirement)) {
            return;
        }
        final var event = willTrigger(Property.marginRequirement, this.marginRequirement, marginRequirement);
        this.marginRequirement = marginRequirement;
        trigger(event);
    }

    // default days to expiration to Integer.MAX_VALUE
    private int daysToExpiration = Integer.MAX_VALUE;
    /**
     * Holds -1 until a value is set.
     */
    private int daysSinceCreated = -1;

    @Override
    public int getDaysToExpiration() {
        return daysToExpiration;
    }

    @Override
    public void setDaysToExpiration(int daysToExpiration) {
        if (this.daysToExpiration == daysToExpiration) {
            return;
        }
        // Days to expiration is a trigger of extrinsicRateOfReturn, so this event makes that rate
        // recompute.
        final var event = willTrigger(Property.daysToExpiration, this.daysToExpiration, daysToExpiration);
        this.daysToExpiration = daysToExpiration;
        trigger(event);
    }

    @Override
    public int getDaysSinceCreated() {
        return daysSinceCreated;
    }

    @Override
    public void setDaysSinceCreated(int daysSinceCreated) {
        if (this.daysSinceCreated == daysSinceCreated) {
            return;
        }
        final var event = willTrigger(Property.daysSinceCreated, this.daysSinceCreated, daysSinceCreated);
        this.daysSinceCreated = daysSinceCreated;
        trigger(event);
    }

    /**
     * Built in the constructor from PositionComputers.computeExtrinsicRateOfReturn, applied to the
     * target.
     */
    private final ComputedProperty<Percent, BouleablePositionStatistics> extrinsicRateOfReturn;

    @Override
    public Percent getExtrinsicRateOfReturn() {
        // Returns the computed rate, which is Percent.ZERO until the first computation.
        return extrinsicRateOfReturn.get();
    }
}
