/*
 * Models one open position of a security held in an account and exposes its statistics as
 * observable properties. Raw inputs such as quantity, prices, position type and current value are
 * plain fields whose setters build a change event from the old and new value and fire it after
 * assignment. Derived costs and gains are ComputedProperty fields that recompute when any of their
 * listed trigger keys fires, so one setter can cascade through several of them. Greeks,
 * probability of profit, commissions, fees, realized day gains and the notional multiplier live in
 * a PositionStatisticsAdapter that most accessors simply forward to. The constructor picks futures
 * or non-futures formulas once, based on the security.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ComputedProperty;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.position.BouleablePositionStatistics;
import com.cylania.trade.position.PositionComputers;
import com.cylania.trade.position.PositionStatistics;
import com.cylania.trade.position.PositionStatisticsAdapter;
import com.cylania.trade.util.PositionUtil;
import com.cylania.util.KeyAccessor;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.Tuple;

public class PositionEntry extends SecurityEntry implements BouleablePositionStatistics, BelongsToAccount {
    /**
     * Event keys specific to this class; each one names a raw input or a derived value, and the
     * same keys appear in the trigger lists of the computed properties below alongside the shared
     * PositionStatistics.Property keys.
     */
    public enum Property implements Key {
        quantity,
        deliverableQuantity,
        averagePrice,
        averageYearlyMarketClosePrice,
        averageDailyMarketClosePrice,
        positionType,
        closeValue,
        closePrice,
        lastPrice,
        securityImmutable,
        createdAt
    }

    /**
     * Read-only accessor that keys an entry by its security, for use wherever entries are looked
     * up or grouped by security.
     */
    public static final KeyAccessor<Security, PositionEntry> KEY_ACCESSOR = new KeyAccessor<Security, PositionEntry>() {
        @Override
        public Security get(PositionEntry object) {
            return object.getSecurity();
        }

        @Override
        public void set(PositionEntry object, Security value) {
            // Writing is refused because the security is a final field fixed at construction;
            // changing it would also break equals and hashCode, which depend on it.
            throw new UnsupportedOperationException();
        }
    };

    @NonNull
    @Override
    @JsProperty
    public Quantity getDeliverableQuantity() {
        return deliverableQuantity.get();
    }

    /**
     * Like the other computed properties initialised at their declaration, this one is built
     * before the constructor body runs, so at that moment account, security and adapter are still
     * unassigned; it holds Quantity.ZERO until the quantity key first fires.
     */
    private final ComputedProperty<Quantity, PositionEntry> deliverableQuantity = ComputedProperty
        .<Quantity, PositionEntry>build(
            Quantity.ZERO,
            this
        )
        .property(Property.deliverableQuantity)
        .triggers(Property.quantity)
        .computer(SecurityEntry::computeDeliverableQuantity);

    @JsProperty
    @Override
    public Cost getCost() {
        return cost.get();
    }

    @JsProperty
    @Override
    public Cost getYearlyCost() {
        return yearlyCost.get();
    }

    @JsProperty
    @Override
    public Cost getDailyCost() {
        return dailyCost.get();
    }

    @JsProperty
    @Override
    public Cost getCostPerQuantity() {
        return costPerQuantity.get();
    }

    @JsProperty
    @Override
    public Cost getYearlyCostPerQuantity() {
        return yearlyCostPerQuantity.get();
    }

    @JsProperty
    @Override
    public Cost getDailyCostPerQuantity() {
        return dailyCostPerQuantity.get();
    }


    /**
     * Stored rather than computed; only setRealizedGain changes it.
     */
    private Cost realizedGain = Cost.ZERO;

    @JsProperty
    @Override
    public Cost getRealizedGain() {
        return realizedGain;
    }

    public void setRealizedGain(Cost realizedGain) {
        // No equality guard here, unlike setQuantity, so an event is fired even when the new value
        // equals the old one; the order willTrigger, assign, trigger must be kept so the event
        // carries the old value while the field already holds the new one.
        ChangeEvent event = willTrigger(PositionStatistics.Property.realizedGain, this.realizedGain, realizedGain);
        this.realizedGain = realizedGain;
        trigger(event);
    }

    @JsProperty
    @Override
    public Cost getYearGain() {
        return adapter.getYearGain();
    }

    @JsProperty
    @Override
    public Cost getUnrealizedYearGain() {
        return adapter.getUnrealizedYearGain();
    }

    private final ComputedProperty<Cost, PositionEntry> cost;
    private final ComputedProperty<Cost, PositionEntry> yearlyCost;
    private final ComputedProperty<Cost, PositionEntry> dailyCost;
    private final ComputedProperty<Cost, PositionEntry> costPerQuantity;
    private final ComputedProperty<Cost, PositionEntry> yearlyCostPerQuantity;
    private final ComputedProperty<Cost, PositionEntry> dailyCostPerQuantity;

    /**
     * Recomputed whenever the gain key or the quantity key fires; gain itself is read through the
     * adapter.
     */
    private final ComputedProperty<Cost, PositionEntry> gainPerQuantity = ComputedProperty
        .<Cost, PositionEntry>build(
            Cost.ZERO,
            this
        )
        .property(PositionStatistics.Property.gainPerQuantity)
        .triggers(PositionStatistics.Property.gain, Property.quantity)
        .computer(PositionComputers.GAIN_PER_QUANTITY_COMPUTER);

    @JsProperty
    @Override
    public Cost getGainPerQuantity() {
        return gainPerQuantity.get();
    }

    private final ComputedProperty<Cost, PositionEntry> dayGain;

    @JsProperty
    @Override
    public Cost getDayGain() {
        return dayGain.get();
    }

    /**
     * Recomputed when the dayGain key or quantity fires, so a change in either unrealized or
     * realized day gain reaches it through the dayGain property.
     */
    private final ComputedProperty<Cost, PositionEntry> dayGainPerQuantity = ComputedProperty
        .<Cost, PositionEntry>build(
            Cost.ZERO,
            this
        )
        .property(PositionStatistics.Property.dayGainPerQuantity)
        .triggers(PositionStatistics.Property.dayGain, Property.quantity)
        .computer(PositionComputers.DAY_GAIN_PER_QUANTITY_COMPUTER);

    @JsProperty
    @Override
    public Cost getDayGainPerQuantity() {
        return dayGainPerQuantity.get();
    }

    private final ComputedProperty<Cost, PositionEntry> unrealizedDayGain;

    @JsProperty
    @Override
    public Cost getUnrealizedDayGain() {
        return unrealizedDayGain.get();
    }

    private final ComputedProperty<Cost, PositionEntry> currentValuePerQuantity;

    /**
     * Recomputed from the close price and quantity; unlike the other getters, getCloseValue does
     * not override an interface method, so it is specific to this class.
     */
    private final ComputedProperty<Cost, PositionEntry> closeValue = ComputedProperty
        .<Cost, PositionEntry>build(
            Cost.ZERO,
            this
        )
        .property(Property.closeValue)
        .triggers(Property.closePrice, Property.quantity)
        .computer(PositionComputers.CLOSE_VALUE_COMPUTER);

    @JsProperty
    public Cost getCloseValue() {
        return closeValue.get();
    }

    @JsProperty
    @Override
    public Cost getCurrentValuePerQuantity() {
        return currentValuePerQuantity.get();
    }


    private final Account account;
    private final Security security;

    /**
     * Null until setPositionType is called; isCredit and isDebit dereference it, so they need a
     * position type set first.
     */
    private PositionType positionType;
    // Derived from positionType; kept in sync by setPositionType
    private CostEffect costEffect = CostEffect.NO_COST;

    /**
     * Starts at zero; replaced only through setQuantity, which rejects null.
     */
    private Quantity quantity = Quantity.ZERO;
    /**
     * Both prices start as NaN meaning not yet known. Because NaN never equals itself, setting NaN
     * again when the field is already NaN passes the equality guard in the setter and still fires
     * an event.
     */
    private double closePrice = Double.NaN;
    private double lastPrice = Double.NaN;

    public PositionEntry(Account account, Security security) {
        this.security = security;
        this.account = account;
        // The adapter is created before any computed property in this body, since several
        // statistics the computers read are held by it.
        adapter = new PositionStatisticsAdapter(this);

        // The branch is taken once, so whether the entry uses futures or non-futures formulas is
        // fixed for its lifetime; security is assigned above so it is in place before this check
        // and the per-security computers below.
        if (isFutures()) {
            // For futures the value per quantity is driven by lastPrice and positionType rather
            // than by the currentValue total.
            currentValuePerQuantity = ComputedProperty
                .<Cost, PositionEntry>build(
                    Cost.ZERO,
                    this
                )
                .property(PositionStatistics.Property.currentValuePerQuantity)
                .triggers(Property.lastPrice, Property.positionType)
                .computer(PositionComputers.FUTURES_CURRENT_VALUE_PER_QUANTITY_COMPUTER);

            // Futures unrealized day gain works per quantity: it listens to value per quantity,
            // daily cost per quantity, quantity and the notional multiplier.
            unrealizedDayGain = ComputedProperty
                .<Cost, PositionEntry>build(
                    Cost.ZERO,
                    this
                )
                .property(PositionStatistics.Property.unrealizedDayGain)
                .triggers(
                    PositionStatistics.Property.currentValuePerQuantity,
                    PositionStatistics.Property.dailyCostPerQuantity,
                    Property.quantity,
                    PositionStatistics.Property.notionalMultiplier
                )
                .computer(PositionComputers.FUTURES_UNREALIZED_DAY_GAIN_COMPUTER);
        } else {
            // For other securities the per-quantity value is derived from the currentValue total
            // together with quantity and the notional multiplier.
            currentValuePerQuantity = ComputedProperty
                .<Cost, PositionEntry>build(
                    Cost.ZERO,
                    this
                )
                .property(PositionStatistics.Property.currentValuePerQuantity)
                .triggers(PositionStatistics.Property.currentValue, Property.quantity, PositionStatistics.Property.notionalMultiplier)
                .computer(PositionComputers.CURRENT_VALUE_PER_QUANTITY_COMPUTER);

            // Non-futures unrealized day gain is recomputed from the currentValue and dailyCost
            // totals only.
            unrealizedDayGain = ComputedProperty
                .<Cost, PositionEntry>build(
                    Cost.ZERO,
                    this
                )
                .property(PositionStatistics.Property.unrealizedDayGain)
                .triggers(
                    PositionStatistics.Property.currentValue,
                    PositionStatistics.Property.dailyCost
                )
                .computer(PositionComputers.UNREALIZED_DAY_GAIN_COMPUTER);
        }

        // Combines unrealized and realized day gain; the computer is built for this security, so
        // its formula can depend on the security kind.
        dayGain = ComputedProperty
            .<Cost, PositionEntry>build(
                Cost.ZERO,
                this
            )
            .property(PositionStatistics.Property.dayGain)
            .triggers(
                PositionStatistics.Property.unrealizedDayGain,
                PositionStatistics.Property.realizedDayGain
            )
            .computer(
                PositionComputers.dayGainComputer(security)
            );

        // Total cost listens to costPerQuantity, so a call to setAveragePrice fires averagePrice,
        // which recomputes costPerQuantity, which in turn recomputes cost.
        cost = ComputedProperty
            .<Cost, PositionEntry>build(
                Cost.ZERO,
                this
            )
            .property(PositionStatistics.Property.cost)
            .triggers(Property.quantity, PositionStatistics.Property.costPerQuantity, PositionStatistics.Property.notionalMultiplier)
            .computer(
                PositionComputers.costComputer(security)
            );

        // Per-quantity cost depends on the average price and on the position type, so flipping
        // between long and short recomputes it even when the price is unchanged.
        costPerQuantity = ComputedProperty
            .<Cost, PositionEntry>build(
                Cost.ZERO,
                this
            )
            .property(PositionStatistics.Property.costPerQuantity)
            .triggers(Property.averagePrice, Property.positionType)
            .computer(
                PositionComputers.COST_PER_QUANTITY_COMPUTER
            );

        // Yearly total lists quantity and yearlyCostPerQuantity but not the notional multiplier;
        // the multiplier reaches it through yearlyCostPerQuantity, which does list it.
        yearlyCost = ComputedProperty
            .<Cost, PositionEntry>build(
                Cost.ZERO,
                this
            )
            .property(PositionStatistics.Property.yearlyCost)
            .triggers(Property.quantity, PositionStatistics.Property.yearlyCostPerQuantity)
            .computer(
                PositionComputers.yearlyCostComputer(security)
            );

        // Unlike costPerQuantity, this per-quantity value also triggers on the notional multiplier
        // and uses a shared computer rather than one built for the security.
        yearlyCostPerQuantity = ComputedProperty
            .<Cost, PositionEntry>build(
                Cost.ZERO,
                this
            )
            .property(PositionStatistics.Property.yearlyCostPerQuantity)
            .triggers(Property.averageYearlyMarketClosePrice, Property.positionType, PositionStatistics.Property.notionalMultiplier)
            .computer(
                PositionComputers.YEARLY_COST_PER_QUANTITY_COMPUTER
            );

        // Daily total cost; in the non-futures case unrealizedDayGain triggers on it, while the
        // futures case listens to dailyCostPerQuantity instead.
        dailyCost = ComputedProperty
            .<Cost, PositionEntry>build(
                Cost.ZERO,
                this
            )
            .property(PositionStatistics.Property.dailyCost)
            .triggers(Property.quantity, PositionStatistics.Property.dailyCostPerQuantity)
            .computer(
                PositionComputers.dailyCostComputer(security)
            );

        // Daily per-quantity cost; its computer is built for this security, unlike the yearly one.
        dailyCostPerQuantity = ComputedProperty
            .<Cost, PositionEntry>build(
                Cost.ZERO,
                this
            )
            .property(PositionStatistics.Property.dailyCostPerQuantity)
            .triggers(Property.averageDailyMarketClosePrice, Property.positionType, PositionStatistics.Property.notionalMultiplier)
            .computer(
                PositionComputers.dailyCostPerQuantityComputer(security)
            );
    }

    /**
     * Holds every statistic this class forwards to; assigned once in the constructor.
     */
    private final PositionStatisticsAdapter adapter;

    @JsProperty
    @Override
    public Account getAccount() {
        return account;
    }

    @JsProperty(name = "isCredit")
    @Override
    public boolean isCredit() {
        // A short position reads as a credit and a long one as a debit; both come straight from
        // the position type.
        return positionType.isShort();
    }

    @JsProperty(name = "isDebit")
    @Override
    public boolean isDebit() {
        return positionType.isLong();
    }

    @JsProperty
    @Override
    public Security getUnderlyingSecurity() {
        return getSecurity().getUnderlyingSecurity();
    }

    @JsProperty
    @Override
    public Security getSecurity() {
        return security;
    }

    @JsProperty
    @Override
    @NonNull
    public Quantity getQuantity() {
        return quantity;
    }

    public void setQuantity(@NonNull Quantity quantity) {
        // requireNonNull throws on null before any state changes; an equal quantity returns early
        // so no event fires and no dependent property recomputes, for example setting 5 when the
        // quantity is already 5.
        if (this.quantity.equals(Objects.requireNonNull(quantity))) return;
        ChangeEvent event = willTrigger(Property.quantity, this.quantity, quantity);
        this.quantity = quantity;
        trigger(event);
    }

    @JsProperty
    public double getClosePrice() {
        return closePrice;
    }

    /**
     * Returns Cost.ZERO when the closing cost effect is NO_COST or the close price is not valid,
     * which covers the initial NaN; otherwise a close price of 12.5 becomes Cost.create(12.5,
     * closeCostEffect).
     */
    @JsProperty
    public Cost getClosePriceCost() {
        double closePrice = getClosePrice();
        CostEffect closeCostEffect = getCloseCostEffect();
        if (
            CostEffect.NO_COST != closeCostEffect
                && NumberUtil.isValid(closePrice)
        ) {
            return Cost.create(closePrice, closeCostEffect);
        }

        return Cost.ZERO;
    }

    @JsProperty
    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        // Equal values skip the event; in the futures case lastPrice drives
        // currentValuePerQuantity.
        if (this.lastPrice == lastPrice) return;
        ChangeEvent event = willTrigger(Property.lastPrice, this.lastPrice, lastPrice);
        this.lastPrice = lastPrice;
        trigger(event);
    }

    @JsProperty
    public CostEffect getCloseCostEffect() {
        // The effect of closing is the opposite of the stored costEffect, which in turn follows
        // the position type.
        return getCostEffect().getOpposite();
    }

    public void setClosePrice(double closePrice) {
        // Skips the event for an equal price; closeValue listens to this key.
        if (this.closePrice == closePrice) return;

        ChangeEvent event = willTrigger(Property.closePrice, this.closePrice, closePrice);
        this.closePrice = closePrice;
        trigger(event);
    }

    @JsProperty
    @Override
    public PositionType getPositionType() {
        return positionType;
    }

    public void setPositionType(PositionType positionType) {
        // No equality guard. costEffect is updated after the event is built but before it fires,
        // so when it fires both fields already reflect the new type.
        ChangeEvent event = willTrigger(Property.positionType, this.positionType, positionType);
        this.positionType = positionType;
        this.costEffect = PositionUtil.getCostEffect(positionType);
        trigger(event);
    }

    @JsProperty
    @Override
    public CostEffect getCostEffect() {
        return costEffect;
    }

    private double averagePrice = 0d;

    @JsMethod
    public double getAveragePrice() {
        return averagePrice;
    }

    /**
     * Fires even when the value is unchanged; costPerQuantity triggers on this key.
     */
    public void setAveragePrice(double averagePrice) {
        ChangeEvent averagePriceEvent = willTrigger(Property.averagePrice, this.averagePrice, averagePrice);
        this.averagePrice = averagePrice;
        trigger(averagePriceEvent);
    }

    private double averageYearlyMarketClosePrice = 0d;

    @JsProperty
    public double getAverageYearlyMarketClosePrice() {
        return averageYearlyMarketClosePrice;
    }

    /**
     * Drives yearlyCostPerQuantity; like setAveragePrice it has no equality guard.
     */
    public void setAverageYearlyMarketClosePrice(double averageYearlyMarketClosePrice) {
        ChangeEvent averageYearlyMarketClosePriceEvent = willTrigger(Property.averageYearlyMarketClosePrice, this.averageYearlyMarketClosePrice, averageYearlyMarketClosePrice);
        this.averageYearlyMarketClosePrice = averageYearlyMarketClosePrice;
        trigger(averageYearlyMarketClosePriceEvent);
    }

    private double averageDailyMarketClosePrice = 0d;

    @JsProperty
    public double getAverageDailyMarketClosePrice() {
        return averageDailyMarketClosePrice;
    }

    /**
     * Drives dailyCostPerQuantity and through it dailyCost and the day gain properties.
     */
    public void setAverageDailyMarketClosePrice(double averageDailyMarketClosePrice) {
        ChangeEvent averageDailyMarketClosePriceEvent = willTrigger(Property.averageDailyMarketClosePrice, this.averageDailyMarketClosePrice, averageDailyMarketClosePrice);
        this.averageDailyMarketClosePrice = averageDailyMarketClosePrice;
        trigger(averageDailyMarketClosePriceEvent);
    }

    /**
     * Set from outside; in the non-futures case it feeds currentValuePerQuantity and
     * unrealizedDayGain.
     */
    private Cost currentValue = Cost.ZERO;

    @JsProperty
    @Override
    public Cost getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Cost currentValue) {
        ChangeEvent event = willTrigger(PositionStatistics.Property.currentValue, this.currentValue, currentValue);
        this.currentValue = currentValue;
        trigger(event);
    }

    @JsProperty
    @Override
    public PositionEffect getPositionEffect() {
        // Always OPEN, whatever the quantity or type.
        return PositionEffect.OPEN;
    }

    /**
     * Identity is security plus account only, so two entries that differ in quantity or prices are
     * still equal; hashCode uses the same two fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PositionEntry)) return false;
        PositionEntry that = (PositionEntry) o;
        return Objects.equals(security, that.security) &&
                Objects.equals(account, that.account);
    }

    @Override
    public int hashCode() {
        return Objects.hash(security, account);
    }

    /**
     * Simply a delegator method.
     */
    @JsProperty
    @Override
    public Cost getGain() {
        return adapter.getGain();
    }

    @JsProperty
    @Override
    public Percent getGainChange() {
        return adapter.getGainChange();
    }

    @JsProperty
    @Override
    public Percent getDayGainChange() {
        return adapter.getDayGainChange();
    }

    /**
     * From here on most getters and setters forward to the adapter; these setters fire no event of
     * their own, so any notification is up to the adapter.
     */
    @JsProperty
    @Override
    public double getDeltaNet() {
        return adapter.getDeltaNet();
    }

    public void setDeltaNet(double delta) {
        adapter.setDeltaNet(delta);
    }

    @JsProperty
    @Override
    public double getDeltaPerQuantity() {
        return adapter.getDeltaPerQuantity();
    }

    public void setDeltaPerQuantity(double deltaPerQuantity) {
        adapter.setDeltaPerQuantity(deltaPerQuantity);
    }

    @JsProperty
    @Override
    public double getThetaNet() {
        return adapter.getThetaNet();
    }

    public void setThetaNet(double theta) {
        adapter.setThetaNet(theta);
    }

    @JsProperty
    @Override
    public double getThetaPerQuantity() {
        return adapter.getThetaPerQuantity();
    }

    public void setThetaPerQuantity(double thetaPerQuantity) {
        adapter.setThetaPerQuantity(thetaPerQuantity);
    }

    @JsProperty
    @Override
    public double getGammaNet() {
        return adapter.getGammaNet();
    }

    public void setGammaNet(double gamma) {
        adapter.setGammaNet(gamma);
    }

    @JsProperty
    @Override
    public double getGammaPerQuantity() {
        return adapter.getGammaPerQuantity();
    }

    public void setGammaPerQuantity(double gammaPerQuantity) {
        adapter.setGammaPerQuantity(gammaPerQuantity);
    }

    @JsProperty
    @Override
    public double getVegaNet() {
        return adapter.getVegaNet();
    }

    public void setVegaNet(double vega) {
        adapter.setVegaNet(vega);
    }

    @JsProperty
    @Override
    public double getVegaPerQuantity() {
        return adapter.getVegaPerQuantity();
    }

    public void setVegaPerQuantity(double vegaPerQuantity) {
        adapter.setVegaPerQuantity(vegaPerQuantity);
    }

    @JsProperty
    @Override
    public Percent getPop() {
        return adapter.getPop();
    }

    public void setPop(Percent pop) {
        adapter.setPop(pop);
    }

    @JsProperty
    @Override
    public PortfolioPopService.Inputs getPopInputs() {
        return adapter.getPopInputs();
    }

    public void setPopInputs(PortfolioPopService.Inputs popInputs) {
        adapter.setPopInputs(popInputs);
    }

    /**
     * Applies a combined result in two steps, probability first and its inputs second; a null
     * tuple throws before either is set.
     */
    public void setPopResult(Tuple<Percent, PortfolioPopService.Inputs> results) {
        setPop(results.getFirst());
        setPopInputs(results.getSecond());
    }

    @JsProperty
    @Override
    public Cost getExtrinsicValue() {
        return adapter.getExtrinsicValue();
    }

    public void setExtrinsicValue(Cost extrinsicValue) {
        adapter.setExtrinsicValue(extrinsicValue);
    }

    @JsProperty
    @Override
    public boolean isInTheMoney() {
        return adapter.isInTheMoney();
    }

    public void setInTheMoney(boolean inTheMoney) {
        adapter.setInTheMoney(inTheMoney);
    }

    @JsProperty
    @Override
    public boolean isInTheMoneyDanger() {
        return adapter.isInTheMoneyDanger();
    }

    public void setInTheMoneyDanger(boolean inTheMoneyDanger) {
        adapter.setInTheMoneyDanger(inTheMoneyDanger);
    }

    @JsProperty
    @Deprecated
    @Override
    public boolean isNotable() {
        return adapter.isNotable();
    }

    @Deprecated
    public void setNotable(boolean isNotable) {
        adapter.setNotable(isNotable);
    }

    @JsProperty(name = "hasUpcomingEarnings")
    @Override
    public boolean hasUpcomingEarnings() {
        return adapter.hasUpcomingEarnings();
    }

    public void setUpcomingEarnings(boolean hasUpcomingEarnings) {
        adapter.setUpcomingEarnings(hasUpcomingEarnings);
    }

    /**
     * Null until set; setCreatedAt fires the createdAt key even when the value is unchanged.
     */
    private Date createdAt;

    @JsProperty
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        ChangeEvent event = willTrigger(Property.createdAt, this.createdAt, createdAt);
        this.createdAt = createdAt;
        trigger(event);
    }

    /**
     * Simply a delegator method.
     */
    @JsProperty
    @Override
    public Cost getCommissions() {
        return adapter.getCommissions();
    }

    public void setCommissions(Cost commissions) {
        adapter.setCommissions(commissions);
    }

    @JsProperty
    @Override
    public Cost getFees() {
        return adapter.getFees();
    }

    public void setFees(Cost fees) {
        adapter.setFees(fees);
    }

    /**
     * Validity is decided entirely by PositionUtil.isValid for this entry.
     */
    public boolean isValid() {
        return PositionUtil.isValid(this);
    }

    @JsProperty
    @Override
    public double getBeta() {
        return adapter.getBeta();
    }

    public void setBeta(double beta) {
        adapter.setBeta(beta);
    }

    @JsProperty
    @Override
    public double getBetaWeight() {
        return adapter.getBetaWeight();
    }

    public void setBetaWeight(double betaWeight) {
        adapter.setBetaWeight(betaWeight);
    }

    @JsProperty
    @Override
    public double getBetaWeightedDeltaNet() {
        return adapter.getBetaWeightedDeltaNet();
    }

    public void setBetaWeightedDeltaNet(double betaWeightedDeltaNet) {
        adapter.setBetaWeightedDeltaNet(betaWeightedDeltaNet);
    }

    @JsProperty
    @Override
    public Cost getRealizedDayGain() {
        return adapter.getRealizedDayGain();
    }

    @JsProperty
    @Override
    public Date getRealizedDayGainDate() {
        return adapter.getRealizedDayGainDate();
    }

    public void setRealizedDayGain(Cost realizedDayGain) {
        adapter.setRealizedDayGain(realizedDayGain);
    }

    public void setRealizedDayGainDate(Date realizedDayGainDate) {
        adapter.setRealizedDayGainDate(realizedDayGainDate);
    }

    @JsProperty
    @Override
    public Cost getRealizedToday() {
        return adapter.getRealizedToday();
    }

    @JsProperty
    @Override
    public Date getRealizedTodayDate() {
        return adapter.getRealizedTodayDate();
    }

    public void setRealizedToday(Cost realizedToday) {
        adapter.setRealizedToday(realizedToday);
    }

    public void setRealizedTodayDate(Date realizedTodayDate) {
        adapter.setRealizedTodayDate(realizedTodayDate);
    }

    @JsProperty
    @Override
    public FuturesContract getFuturesContractDetails() {
        return adapter.getFuturesContractDetails();
    }

    /**
     * getExpirationDate reads the contract, so an expirationDate event is fired by hand; it
     * carries null as both old and new value.
     */
    public void setFuturesContractDetails(FuturesContract futuresContractDetails) {
        adapter.setFuturesContractDetails(futuresContractDetails);
        trigger(PositionStatistics.Property.expirationDate, null, null);
    }

    @JsProperty
    @Override
    public Date getExpirationDate() {
        // A futures contract, when present, supplies the expiration date from its own security;
        // otherwise the inherited date is used.
        FuturesContract futuresContract = getFuturesContractDetails();
        if (null != futuresContract) {
            return futuresContract.getSecurity().getExpirationDate();
        }
        return super.getExpirationDate();
    }

    @JsMethod
    @Override
    public String toString() {
        // Includes account, security, quantity and position type but none of the derived values.
        return "PositionEntry{" +
            "account=" + account +
            ", security=" + security +
            ", quantity=" + quantity +
            ", positionType=" + positionType +
            '}';
    }

    @NonNull
    @JsProperty
    @Override
    public Quantity getNotionalMultiplier() {
        return adapter.getNotionalMultiplier();
    }

    /**
     * Several per-quantity and total properties list the notionalMultiplier key among their
     * triggers.
     */
    public void setNotionalMultiplier(@NonNull Quantity notionalMultiplier) {
        adapter.setNotionalMultiplier(notionalMultiplier);
    }

    @JsProperty
    @Override
    public Cost getMarginRequirement() {
        return adapter.getMarginRequirement();
    }

    public void setMarginRequirement(Cost marginRequirement) {
        adapter.setMarginRequirement(marginRequirement);
    }

    @JsProperty
    @Override
    public int getDaysSinceCreated() {
        return adapter.getDaysSinceCreated();
    }

    /**
     * Day counts are stored in the adapter as given; nothing here derives them from createdAt or
     * the expiration date.
     */
    public void setDaysSinceCreated(int daysSinceCreated) {
        adapter.setDaysSinceCreated(daysSinceCreated);
    }

    @JsProperty
    @Override
    public int getDaysToExpiration() {
        return adapter.getDaysToExpiration();
    }

    public void setDaysToExpiration(int daysToExpiration) {
        adapter.setDaysToExpiration(daysToExpiration);
    }

}
