/*
 * Groups a position's stock and option entries by their underlying security, keeping one
 * UnderlyingPositionEntries per underlying in step with the position's two entry lists. Observers
 * registered at construction handle removals before a list changes and additions after it,
 * creating a group the first time an underlying appears. Most statistics are stored in a
 * PositionStatisticsAdapter built around this map, while gain and unrealized year gain live in
 * fields here and raise change events directly. Every change event is raised on this map and then
 * forwarded to the owning account. tearDown unregisters the four observers from the same lists
 * they were added to.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.position.MutableBouleablePositionStatistics;
import com.cylania.trade.position.MutableGainSummary;
import com.cylania.trade.position.PositionStatistics;
import com.cylania.trade.position.PositionStatisticsAdapter;
import com.cylania.util.ArrayProxyMap;
import com.google.j2objc.annotations.Weak;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsProperty;

import tasty.common.Percent;
import tasty.common.Quantity;

public class UnderlyingPositionEntriesMap extends ArrayProxyMap<Security, UnderlyingPositionEntries>
    implements MutableBouleablePositionStatistics, BelongsToAccount, MutableGainSummary {

    @Weak
    private final Account account;

    /**
     * Source of the stock and option lists, held weakly under j2objc; tearDown reads the lists
     * again from here, so they must be the same instances that were observed at construction.
     */
    @Weak
    private final Position position;

    /**
     * Holds the statistics not kept in fields below and is built with this map; as a field
     * initializer it exists before the constructor body runs.
     */
    private final PositionStatisticsAdapter adapter =  new PositionStatisticsAdapter(this);

    /**
     * Each observer handle returned by an add call is kept so that tearDown can remove exactly
     * that registration; all four are set to null afterwards.
     */
    private Observer<ArrayEvent<PositionEntry>> stockArrayBeforeObserver;

    private Observer<ArrayEvent<PositionEntry>> stockArrayObserver;

    private Observer<ArrayEvent<PositionEntry>> optionArrayBeforeObserver;

    private Observer<ArrayEvent<PositionEntry>> optionArrayObserver;

    /**
     * Starts at Cost.ZERO rather than null; setGain compares with Objects.equals, so a null
     * argument is still accepted and stored.
     */
    private  Cost gain = Cost.ZERO;

    private Cost unrealizedYearGain = Cost.ZERO;

    /**
     * Plain storage; setting it raises no change event, unlike gain.
     */
    private PortfolioPopService.Inputs popInputs;


    public UnderlyingPositionEntriesMap(Account account, Position position) {
        // The superclass gets the item class and the key accessor from UnderlyingPositionEntries;
        // createItem below is what builds a new group for a security.
        super(UnderlyingPositionEntries.class, UnderlyingPositionEntries.KEY_ACCESSOR, noCreator());

        this.account = account;
        this.position = position;

        // Only list changes reported after this call reach the handlers; nothing in the
        // constructor fills the map from entries the lists already hold. A subclass override of
        // wireUpPositionObservers would run before that subclass's own fields are set.
        wireUpPositionObservers();
    }

    @Override
    public @NonNull Quantity getNotionalMultiplier() {
        // Always returns the shared default multiplier rather than a value from the adapter.
        return FuturesContractHelper.DEFAULT_NOTIONAL_MULTIPLIER;
    }


    @Override
    public @NonNull ChangeEvent willTrigger(Key key, Object oldValue, Object newValue) {
        ChangeEvent event = super.willTrigger(key, oldValue, newValue);
        account.willTrigger(event);
        return event;
    }

    @Override
    public void trigger(ChangeEvent event) {
        super.trigger(event);
        account.trigger(event);
    }

    @Override
    public UnderlyingPositionEntries createItem(Security key) {
        return new UnderlyingPositionEntries(account, key);
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public void tearDown() {
        super.tearDown();

        PositionEntries stocks = position.getStocks();
        stocks.removeArrayBeforeObserver(stockArrayBeforeObserver);
        stocks.removeArrayObserver(stockArrayObserver);

        PositionEntries options = position.getOptions();
        options.removeArrayBeforeObserver(optionArrayBeforeObserver);
        options.removeArrayObserver(optionArrayObserver);

        stockArrayBeforeObserver = null;
        stockArrayObserver = null;
        optionArrayBeforeObserver = null;
        optionArrayObserver = null;
    }

    @Override
    public Security getSecurity() {
        // The map spans several underlyings, so it reports no single security;
        // getUnderlyingSecurity returns null for the same reason.
        return null;
    }

    @Override
    public Security getUnderlyingSecurity() {
        return null;
    }

    protected void wireUpPositionObservers() {
        PositionEntries stocks = position.getStocks();
        stockArrayBeforeObserver = stocks.addArrayBeforeObserver(this::beforeStocksChange);
        stockArrayObserver = stocks.addArrayObserver(this::afterStocksChange);

        PositionEntries options = position.getOptions();
        optionArrayBeforeObserver = options.addArrayBeforeObserver(this::beforeOptionsChange);
        optionArrayObserver = options.addArrayObserver(this::afterOptionsChange);
    }

    /**
     * Runs while removed stocks are still in the list. Uses findByKey, not the creating lookup, so
     * a removal for an unknown underlying does nothing; a group whose stock is cleared stays in
     * the map even if it is then empty.
     */
    public void beforeStocksChange(ArrayEvent<PositionEntry> event) {
        for (PositionEntry stock : event.toRemovedIterable()) {
            Security underlyingSecurity = stock.getUnderlyingSecurity();
            UnderlyingPositionEntries underlying = findByKey(underlyingSecurity);
            if (null != underlying) {
                underlying.setStock(null);
            }
        }
    }

    /**
     * Creates the group on demand. Because setStock replaces, if two added stocks share one
     * underlying, the later one in the event's order is the one that group keeps.
     */
    public void afterStocksChange(ArrayEvent<PositionEntry> event) {
        for (PositionEntry stock : event.toAddedIterable()) {
            Security underlyingSecurity = stock.getUnderlyingSecurity();
            UnderlyingPositionEntries underlying = findByKeyElseCreate(underlyingSecurity);
            underlying.setStock(stock);
        }
    }

    /**
     * Inside the group, options are keyed by the option's own security, not the underlying; e.g.
     * removing an option on underlying U with security O looks up group U and removes O from its
     * options.
     */
    public void beforeOptionsChange(ArrayEvent<PositionEntry> event) {
        for (PositionEntry option : event.toRemovedIterable()) {
            Security underlyingSecurity = option.getUnderlyingSecurity();
            UnderlyingPositionEntries underlying = findByKey(underlyingSecurity);
            if (null != underlying) {
                underlying.getOptions().removeByKey(option.getSecurity());
            }
        }
    }

    /**
     * Example: two added options with the same underlying U both land in group U, which the first
     * of them creates and the second finds.
     */
    public void afterOptionsChange(ArrayEvent<PositionEntry> event) {
        for (PositionEntry option : event.toAddedIterable()) {
            Security underlyingSecurity = option.getUnderlyingSecurity();
            UnderlyingPositionEntries underlying = findByKeyElseCreate(underlyingSecurity);
            underlying.getOptions().add(option);
        }
    }

    /**
     * Returns null when no stock or option with this underlying has been added.
     */
    public UnderlyingPositionEntries getByUnderlying(Security security) {
        return findByKey(security);
    }

    @Override
    public PortfolioPopService.Inputs getPopInputs() {
        return this.popInputs;
    }

    @Override
    public void setPopInputs(PortfolioPopService.Inputs popInputs) {
        this.popInputs = popInputs;
    }

    /**
     * From here most accessors pass straight to the adapter; the exceptions are those for gain,
     * unrealized year gain, hasOptions and isFractional.
     */
    @Override
    public Percent getPop() {
        return adapter.getPop();
    }

    @Override
    public void setPop(Percent pop) {
        adapter.setPop(pop);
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
    public void setUpcomingEarnings(boolean hasUpcomingEarnings) { adapter.setUpcomingEarnings(hasUpcomingEarnings); }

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

    @Override
    public Cost getYearGain() {
        return adapter.getYearGain();
    }

    @Override
    public Cost getUnrealizedYearGain() {
        return this.unrealizedYearGain;
    }

    /**
     * An equal value returns early with no event. Otherwise willTrigger runs before assignment so
     * the event carries the old value; e.g. going from Cost.ZERO to a new cost fires once, and
     * setting that same cost again fires nothing.
     */
    public void setUnrealizedYearGain(Cost unrealizedYearGain) {
        if (Objects.equals(this.unrealizedYearGain, unrealizedYearGain)) {
            return;
        }
        ChangeEvent event = willTrigger(PositionStatistics.Property.unrealizedYearGain, this.unrealizedYearGain,
            unrealizedYearGain);
        this.unrealizedYearGain = unrealizedYearGain;
        trigger(event);
    }

    @Override
    public Cost getGain() {
        return gain;
    }

    @Override
    public void setGain(Cost gain) {
        if (Objects.equals(this.gain, gain)) {
            return;
        }
        ChangeEvent event = willTrigger(PositionStatistics.Property.gain, this.gain, gain);
        this.gain = gain;
        trigger(event);
    }

    @Override
    public Cost getGainPerQuantity() {
        return adapter.getGainPerQuantity();
    }

    @Override
    public void setGainPerQuantity(Cost gainPerQuantity) {
        adapter.setGainPerQuantity(gainPerQuantity);
    }

    @Override
    public Percent getGainChange() {
        return adapter.getGainChange();
    }

    @Override
    @JsProperty
    public Cost getDayGain() {
        return adapter.getDayGain();
    }

    @Override
    @JsProperty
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
    public @NonNull Quantity getDeliverableQuantity() { return adapter.getDeliverableQuantity(); }

    @Override
    public void setDeliverableQuantity(@NonNull Quantity quantity) {
        adapter.setDeliverableQuantity(quantity);
    }

    @Override
    public FuturesContract getFuturesContractDetails() {
        return adapter.getFuturesContractDetails();
    }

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

    /**
     * Reads the position's option list directly rather than the groups in this map, so it reflects
     * the list even before afterOptionsChange has run.
     */
    public boolean hasOptions() {
        return !position.getOptions().isEmpty();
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
        return adapter.getExtrinsicRateOfReturn();
    }

    public boolean isFractional() {
        // True as soon as one group's deliverable quantity is fractional; an empty map yields
        // false.
        return stream().anyMatch(entry -> entry.getDeliverableQuantity().isFractional());
    }
}
