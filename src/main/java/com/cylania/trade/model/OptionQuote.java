/*
 * Extends the quote model with option data: Greeks, open interest, implied volatility, multiplier,
 * deliverables note and the statistics of MutableOptionStatistics. The constructor accepts only
 * option and futures-option securities. Every setter except setTheoreticalMid builds a change
 * event from the old and new value before assigning and fires it afterwards, so the event records
 * the previous value while the field already holds the new one. For futures options the mid price
 * is a computed property that also reacts to theoretical price changes, so setTheoreticalPrice
 * feeds into the mid.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ComputedDouble;
import com.cylania.trade.model.option.MutableOptionStatistics;
import com.cylania.trade.model.option.OptionStatistics;
import com.cylania.trade.util.PriceUtil;

import java.util.Date;

import tasty.common.Percent;

public class OptionQuote extends Quote implements MutableOptionStatistics {
    /**
     * Keys for the change events of the fields declared in this class; the probability, extrinsic,
     * theoretical price and in-the-money fields use OptionStatistics.Property keys instead.
     */
    public enum Property implements Key {
        openInterest,
        delta,
        gamma,
        theta,
        vega,
        rho,
        impliedVolatility,
        deliverablesNote,
        multiplier,
        theoreticalMid,
    }

    /**
     * Open interest
     */
    private double openInterest = Double.NaN;
    /**
     * The delta of this option; how much the price of this option will theoretically
     * move with a 1.00 move in the underlying.
     */
    private double delta = 0;
    /**
     * The gamma of this option; how much the Delta of this option will theoretically
     * move with a 1.00 move in the underlying.
     */
    private double gamma = 0;
    /**
     * The theta of this option; how much the price of this option will likely move
     * in a 24-hour period.
     */
    private double theta = 0;
    /**
     * The vega of this option; how much the price of this option will theoretically
     * move with a 1% move in implied volatility.
     */
    private double vega = 0;
    /**
     * The rho of this option; how much the price of this option will theoretically
     * move with a change in risk-free interest rates.
     */
    private double rho = 0;

    /**
     * Percent and price statistics start as NaN to mark them unset, whereas the Greeks above start
     * at 0.
     */
    private Percent impliedVolatility = Percent.NaN;
    /**
     * Only NaN counts as unset: with the security's multiplier at 100, a NaN field yields 100, but
     * a field set to 0 yields 0.
     */
    private double multiplier = Double.NaN;
    private String deliverablesNote = null;

    private Percent probabilityOfInTheMoney = Percent.NaN;
    private Percent probabilityOfOutTheMoney = Percent.NaN;
    private Percent probabilityOfTouching = Percent.NaN;
    private double extrinsic = Double.NaN;
    private double theoreticalPrice = Double.NaN;
    /**
     * The boolean flags start false, so a quote reports not in the money until statistics are set.
     */
    private boolean inTheMoney = false;
    private boolean inTheMoneyDanger = false;
    private boolean theoreticalMid = false;

    public OptionQuote(Security security) {
        super(security);
        final AssetType assetType = security.getAssetType();
        // A null security fails here with NullPointerException, and any asset type other than
        // OPTION or FUTURES_OPTION is rejected.
        if (assetType != AssetType.OPTION
                && assetType != AssetType.FUTURES_OPTION) {
            throw new IllegalArgumentException("Invalid Security for StockQuote: security = " + security
                                               + ", assetType = " + assetType);
        }
    }

    @Override
    protected ComputedDouble<? extends Quote> createMidPriceComputedProperty() {
        // For futures options, the mid price is also recomputed on theoretical price changes.
        final Security security = getSecurity();
        // A missing security or any non-futures option keeps the base quote's mid computation.
        if (null == security || !security.getAssetType().isFuturesOption()) {
            return super.createMidPriceComputedProperty();
        }
        // Lists the bid, ask and both sizes alongside the theoretical price as triggers; dropping
        // any of them would leave the mid stale after that value changes.
        return ComputedDouble.build(this, Quote.Property.midPrice)
                .triggers(Quote.Property.ask, Quote.Property.bid, Quote.Property.askSize, Quote.Property.bidSize,
                        OptionStatistics.Property.theoreticalPrice)
                .computer(PriceUtil.FUTURE_OPTION_MID_COMPUTER);
    }

    public double getStrikePrice() {
        // Strike, expiration and call-or-put are read from the security on each call rather than
        // stored on the quote.
        return getSecurity().getStrikePrice();
    }

    public Date getExpirationDate() {
        return getSecurity().getExpirationDate();
    }

    public OptionType getCallOrPut() {
        return getSecurity().getCallOrPut();
    }

    /**
     * The multiplier of deliverables this option represents;
     * falls back to the security's multiplier when unset.
     */
    public double getMultiplier() {
        // Checks for a null security so an unset multiplier yields NaN instead of throwing.
        if (Double.isNaN(multiplier)
            && null != getSecurity()) return getSecurity().getMultiplier();
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        // The event is built from the old value before the assignment and fired after it; swapping
        // the order would record the new value as the old one.
        ChangeEvent event = willTrigger(Property.multiplier, this.multiplier, multiplier);
        this.multiplier = multiplier;
        trigger(event);
    }

    public double getOpenInterest() {
        return openInterest;
    }

    public void setOpenInterest(double openInterest) {
        ChangeEvent event = willTrigger(Property.openInterest, this.openInterest, openInterest);
        this.openInterest = openInterest;
        trigger(event);
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        // Greeks follow the same capture, assign, fire sequence; the Property key identifies which
        // field changed in the event.
        ChangeEvent event = willTrigger(Property.delta, this.delta, delta);
        this.delta = delta;
        trigger(event);
    }

    public double getGamma() {
        return gamma;
    }

    public void setGamma(double gamma) {
        ChangeEvent event = willTrigger(Property.gamma, this.gamma, gamma);
        this.gamma = gamma;
        trigger(event);
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        ChangeEvent event = willTrigger(Property.theta, this.theta, theta);
        this.theta = theta;
        trigger(event);
    }

    public double getVega() {
        return vega;
    }

    public void setVega(double vega) {
        ChangeEvent event = willTrigger(Property.vega, this.vega, vega);
        this.vega = vega;
        trigger(event);
    }

    public double getRho() {
        return rho;
    }

    public void setRho(double rho) {
        ChangeEvent event = willTrigger(Property.rho, this.rho, rho);
        this.rho = rho;

        trigger(event);
    }

    /**
     * Starts as Percent.NaN rather than null, so callers get a Percent object before any value
     * arrives.
     */
    public Percent getImpliedVolatility() {
        return impliedVolatility;
    }

    public void setImpliedVolatility(Percent impliedVolatility) {
        ChangeEvent event = willTrigger(Property.impliedVolatility, this.impliedVolatility, impliedVolatility);
        this.impliedVolatility = impliedVolatility;
        trigger(event);
    }

    public String getDeliverablesNote() {
        return deliverablesNote;
    }

    public void setDeliverablesNote(String deliverablesNote) {
        ChangeEvent event = willTrigger(Property.deliverablesNote,
                this.deliverablesNote, deliverablesNote);
        this.deliverablesNote = deliverablesNote;
        trigger(event);
    }

    @Override
    public Percent getProbabilityOfInTheMoney() {
        return probabilityOfInTheMoney;
    }

    @Override
    public void setProbabilityOfInTheMoney(Percent probabilityOfInTheMoney) {
        ChangeEvent event = willTrigger(OptionStatistics.Property.probabilityOfInTheMoney,
                this.probabilityOfInTheMoney, probabilityOfInTheMoney);
        this.probabilityOfInTheMoney = probabilityOfInTheMoney;
        trigger(event);
    }

    @Override
    public Percent getProbabilityOfOutTheMoney() {
        return probabilityOfOutTheMoney;
    }

    @Override
    public void setProbabilityOfOutTheMoney(Percent probabilityOfOutTheMoney) {
        ChangeEvent event = willTrigger(OptionStatistics.Property.probabilityOfOutTheMoney,
                this.probabilityOfOutTheMoney, probabilityOfOutTheMoney);
        this.probabilityOfOutTheMoney = probabilityOfOutTheMoney;
        trigger(event);
    }

    @Override
    public Percent getProbabilityOfTouching() {
        return probabilityOfTouching;
    }

    @Override
    public void setProbabilityOfTouching(Percent probabilityOfTouching) {
        ChangeEvent event = willTrigger(
                OptionStatistics.Property.probabilityOfTouching,
                this.probabilityOfTouching,
                probabilityOfTouching
        );
        this.probabilityOfTouching = probabilityOfTouching;
        trigger(event);
    }

    @Override
    public double getExtrinsic() {
        return extrinsic;
    }

    @Override
    public void setExtrinsic(double extrinsic) {
        ChangeEvent event = willTrigger(OptionStatistics.Property.extrinsic, this.extrinsic, extrinsic);
        this.extrinsic = extrinsic;
        trigger(event);
    }

    @Override
    public double getTheoreticalPrice() {
        return theoreticalPrice;
    }

    @Override
    public void setTheoreticalPrice(double theoreticalPrice) {
        // This event uses OptionStatistics.Property.theoreticalPrice, the key registered as a
        // trigger of the futures-option mid price, so setting it leads to the mid being recomputed
        // for futures options.
        ChangeEvent event = willTrigger(OptionStatistics.Property.theoreticalPrice, this.theoreticalPrice, theoreticalPrice);
        this.theoreticalPrice = theoreticalPrice;
        trigger(event);
    }

    @Override
    public boolean isInTheMoney() {
        return inTheMoney;
    }

    @Override
    public void setInTheMoney(boolean inTheMoney) {
        // The in-the-money flags use the isInTheMoney and isInTheMoneyDanger keys, whose names
        // differ from the field names.
        ChangeEvent event = willTrigger(OptionStatistics.Property.isInTheMoney, this.inTheMoney, inTheMoney);
        this.inTheMoney = inTheMoney;
        trigger(event);
    }

    @Override
    public boolean isInTheMoneyDanger() {
        return inTheMoneyDanger;
    }

    @Override
    public void setInTheMoneyDanger(boolean inTheMoneyDanger) {
        ChangeEvent event = willTrigger(OptionStatistics.Property.isInTheMoneyDanger, this.inTheMoneyDanger, inTheMoneyDanger);
        this.inTheMoneyDanger = inTheMoneyDanger;
        trigger(event);
    }

    public boolean isTheoreticalMid() {
        return theoreticalMid;
    }

    public void setTheoreticalMid(boolean theoreticalMid) {
        // Unlike the other setters, this returns before building an event when the value is
        // unchanged, so a repeated set fires nothing.
        if (this.theoreticalMid == theoreticalMid) return;
        ChangeEvent event = willTrigger(Property.theoreticalMid, this.theoreticalMid, theoreticalMid);
        this.theoreticalMid = theoreticalMid;
        trigger(event);
    }
}
