/*
 * Gathers one account's positions on a single underlying security: an optional underlying-like
 * entry (the stock field) and a collection of option and futures-option entries, plus summary
 * statistics for the whole group. Most statistic getters and setters forward to a
 * PositionStatisticsAdapter built around this object, while gain, pop inputs and margin usage
 * percent live in fields here. Changes to stock, gain and margin usage percent are announced
 * through the inherited willTrigger/trigger pair, so listeners see the old and new value. Quote
 * data enters through updateIndicators and calculateDelta, which refresh per-option in-the-money
 * flags, the earnings flag and net delta.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ArrayComputedProperty;
import com.cylania.boule.computed.array.MapBy;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.position.Flattened;
import com.cylania.trade.position.MutableBouleablePositionStatistics;
import com.cylania.trade.position.MutableGainSummary;
import com.cylania.trade.position.PositionStatistics;
import com.cylania.trade.position.PositionStatisticsAdapter;
import com.cylania.trade.util.DeltaUtil;
import com.cylania.trade.util.OptionUtil;
import com.cylania.trade.util.StockUtil;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import tasty.common.Percent;
import tasty.common.Quantity;

public class UnderlyingPositionEntries extends BouleObject implements MutableBouleablePositionStatistics, BelongsToAccount, MutableGainSummary {
    /**
     * Keys instances by their underlying security. set always throws IllegalStateException because
     * underlyingSecurity is final and cannot be reassigned through the accessor.
     */
    public static final KeyAccessor<Security, UnderlyingPositionEntries> KEY_ACCESSOR = new KeyAccessor<Security, UnderlyingPositionEntries>() {
        @Override
        public Security get(UnderlyingPositionEntries object) {
            return object.getUnderlyingSecurity();
        }

        @Override
        public void set(UnderlyingPositionEntries object, Security key) {
            throw new IllegalStateException("Should not be invoked");
        }
    };

    private final Account account;
    /**
     * Accepts only the two asset types passed in the constructor. It is created and owned here,
     * and tearDown releases it after the parent's teardown.
     */
    private final PositionEntries options;
    /**
     * Built with this object. Its flattened entries are the source array for the securities
     * computed property and the entry set that calculateDelta reads.
     */
    private final Flattened flattened;

    /**
     * Keys for the change events raised by this class. gain uses PositionStatistics.Property.gain
     * instead of a key from this enum.
     */
    public enum Property implements Key {
        stock,
        securities,
        marginUsagePercent
    }

    private final Security underlyingSecurity;
    /**
     * Null means the group holds no underlying-like position; hasStock and isEmpty test for that.
     */
    private PositionEntry stock;

    /**
     * Starts at Cost.ZERO, so getGain returns that until the first setGain call.
     */
    private Cost gain = Cost.ZERO;
    /**
     * Stored and returned as given, with no change event, unlike gain and margin usage percent.
     */
    private PortfolioPopService.Inputs popInputs;

    /**
     * Null until setMarginUsagePercent is first called.
     */
    private Percent marginUsagePercent;

    /**
     * Maps the flattened entries by security through PositionEntries.securityComputer and
     * publishes the result under Property.securities. The getter returns the current computed
     * array.
     */
    private final ArrayComputedProperty<BouleArray<Security>, Security, PositionEntry, ArrayProxyMap<Security, PositionEntry>> securities;
    public BouleArray<Security> getSecurities() {
        return securities.get();
    }

    /**
     * Initialized with the other field initializers before the constructor body runs, so every
     * forwarding method below can use it from construction on.
     */
    private final PositionStatisticsAdapter adapter = new PositionStatisticsAdapter(this);

    /**
     * flattened must be assigned before securities, because MapBy.build reads
     * flattened.getFlattenedEntries() immediately. underlyingSecurity is assigned last, so it is
     * not yet set while Flattened and MapBy are being constructed.
     */
    public UnderlyingPositionEntries(Account account, Security underlyingSecurity) {
        this.account = account;
        this.options = new PositionEntries(account, AssetType.OPTION, AssetType.FUTURES_OPTION);
        this.flattened = new Flattened(this);
        this.securities = MapBy.build(flattened.getFlattenedEntries(), Security.class)
                .property(UnderlyingPositionEntries.Property.securities)
                .itemProperty(PositionEntry.Property.securityImmutable)
                .accessor(PositionEntries.securityComputer);
        this.underlyingSecurity = underlyingSecurity;
    }

    /**
     * Returns the same map that backs the securities property and that calculateDelta passes to
     * DeltaUtil.calc.
     */
    public ArrayProxyMap<Security, PositionEntry> getFlattenedEntries() {
        return flattened.getFlattenedEntries();
    }

    @Override
    public Account getAccount() {
        return account;
    }

    /**
     * Reports the underlying as this group's security, the same value KEY_ACCESSOR uses as the
     * key.
     */
    @Override
    public Security getSecurity() {
        return getUnderlyingSecurity();
    }

    @Override
    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }

    public PositionEntry getStock() {
        return stock;
    }

    /**
     * Null is allowed and clears the stock position. A non-null entry must have an underlying-like
     * asset type, otherwise IllegalArgumentException is thrown before any state changes. No
     * equality check is made, so assigning the current value still fires an event.
     */
    public void setStock(PositionEntry stock) {
        if(stock != null && !stock.getAssetType().isUnderlyingLike()) {
            throw new IllegalArgumentException("Given entry is not a stock one: " + stock.getAssetType());
        }
        ChangeEvent event = willTrigger(Property.stock, this.stock, stock);
        this.stock = stock;
        // notify
        trigger(event);
    }

    public PositionEntries getOptions() {
        return options;
    }

    /**
     * The parent's teardown runs before the owned options collection is released; the stock entry
     * is not torn down here.
     */
    @Override
    public void tearDown() {
        super.tearDown();
        options.tearDown();
    }

    public boolean hasOptions() {
        // True when at least one option or futures-option entry is held.
        return !options.isEmpty();
    }
    public boolean hasStock() {
        return stock != null;
    }
    /**
     * True only when both parts are absent. For example, a null stock with one option entry gives
     * false, and a null stock with no options gives true.
     */
    public boolean isEmpty() {
        return null == stock && options.isEmpty();
    }

    /****************
     *  Indicators  *
     ****************/
    public void updateIndicators(UnderlyingQuote underlyingQuote) {
        // Only a StockQuote carries the earnings check, so other quote types leave the previous
        // earnings flag unchanged. The in-the-money indicator is refreshed for every quote type.
        if(underlyingQuote instanceof StockQuote) {
            updateEarningsNotabilityIndicator((StockQuote)underlyingQuote);
        }
        updateInTheMoneyIndicator(underlyingQuote);
    }
    /**
     * The group flag is an any-match over the options: with three options of which one is in the
     * money, result becomes true. With no options the loop never runs and the group flag is set to
     * false.
     */
    public void updateInTheMoneyIndicator(UnderlyingQuote stockQuote) {
        boolean result = false;
        for(PositionEntry option : options) {
            boolean entryInTheMoney = OptionUtil.isInTheMoney(option.getSecurity(), stockQuote);
            // Every option's flag is set from the current quote.
            option.setInTheMoney(entryInTheMoney);
            // result is never reset to false inside the loop, so a later out-of-the-money option
            // cannot undo an earlier match.
            if (entryInTheMoney) {
                result = true;
            }
        }
        setInTheMoney(result);
    }
    public void updateEarningsNotabilityIndicator(StockQuote stockQuote) {
        // Throws NullPointerException on a null quote before any flag is touched.
        Objects.requireNonNull(stockQuote);
        setUpcomingEarnings(StockUtil.hasUpcomingEarnings(stockQuote));
    }

    /**
     * Net delta covers every flattened entry, with each one looked up in quoteMap by
     * DeltaUtil.calc. The total is stored through the adapter, so getDeltaNet reads it back from
     * there.
     */
    public void calculateDelta(Map<Security, Quote> quoteMap) {
        double delta = DeltaUtil.calc(getFlattenedEntries(), quoteMap);
        setDeltaNet(delta);
    }

    /********************
     *  Shims -- Adapt  *
     ********************/
    @Override
    public PortfolioPopService.Inputs getPopInputs() {
        // Kept here rather than in the adapter, while the resulting pop value is read and written
        // through the adapter.
        return popInputs;
    }

    @Override
    public void setPopInputs(PortfolioPopService.Inputs inputs) {
        this.popInputs = inputs;
    }

    @Override
    public Percent getPop() {
        // Forwarded to the adapter, like the other statistics below, except gain.
        return adapter.getPop();
    }

    @Override
    public void setPop(Percent pop) {
        adapter.setPop(pop);
    }

    @Override
    public void setExtrinsicValue(Cost cost) {
        adapter.setExtrinsicValue(cost);
    }

    @Override
    public Cost getExtrinsicValue() {
        return adapter.getExtrinsicValue();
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

    @Override
    public Cost getYearGain() {
        return adapter.getYearGain();
    }

    @Override
    public Cost getUnrealizedYearGain() {
        return adapter.getUnrealizedYearGain();
    }

    @Override
    public Cost getGain() {
        // Read from this object's own field, not from the adapter, even though gainPerQuantity and
        // the other gain values are forwarded there.
        return gain;
    }

    @Override
    public void setGain(Cost gain) {
        // Returns without an event when old and new values are equal, which includes both being
        // null, so listeners are only told about real changes.
        if(Objects.equals(this.gain, gain)) return;
        // The event is prepared before the field is overwritten, so it can hold the old value;
        // trigger then sends it after the assignment.
        ChangeEvent event = willTrigger(PositionStatistics.Property.gain, this.gain, gain);
        this.gain = gain;
        // notify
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
        // Called by updateInTheMoneyIndicator with the any-match result over the options.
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

    @NonNull
    @Override
    public Quantity getDeliverableQuantity() {
        // Marked non-null on both getter and setter; null handling beyond that annotation is left
        // to the adapter.
        return adapter.getDeliverableQuantity();
    }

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

    @NonNull
    @Override
    public Quantity getNotionalMultiplier() {
        return adapter.getNotionalMultiplier();
    }

    public void setNotionalMultiplier(@NonNull Quantity notionalMultiplier) {
        adapter.setNotionalMultiplier(notionalMultiplier);
    }

    @Override
    public Cost getMarginRequirement() {
        return adapter.getMarginRequirement();
    }

    @Override
    public void setMarginRequirement(Cost marginRequirement) {
        adapter.setMarginRequirement(marginRequirement);
    }

    /******************
     *  Recreate
     ******************/
    @Deprecated
    public PositionGroups createPositionGroups(Key name) {
        // Each call returns a new PositionGroups built only from the given name, this account and
        // the underlying security; none of the entries held here are passed to it.
        return new PositionGroups(name, account, underlyingSecurity);
    }

    public Percent getMarginUsagePercent() {
        return marginUsagePercent;
    }

    public void setMarginUsagePercent(Percent marginUsagePercent) {
        // Same equality rule as setGain: setting the current value, or null over null, raises no
        // Property.marginUsagePercent event.
        if(Objects.equals(this.marginUsagePercent, marginUsagePercent)) return;
        ChangeEvent event = willTrigger(Property.marginUsagePercent, this.marginUsagePercent, marginUsagePercent);
        this.marginUsagePercent = marginUsagePercent;
        // notify
        trigger(event);
    }

    @Override
    public int getDaysToExpiration() {
        // Days values are plain ints held by the adapter, with no change handling in this class.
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
        // Has no setter in this class; the value comes only from the adapter.
        return adapter.getExtrinsicRateOfReturn();
    }
}
