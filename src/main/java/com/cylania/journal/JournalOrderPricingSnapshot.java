package com.cylania.journal;

import com.cylania.trade.model.Cost;

import java.util.Date;

import tasty.common.Percent;

/**
 * A single snapshot to be displayed on a journal record. The snapshot is a historical representation of the option pricing.
 */
public class JournalOrderPricingSnapshot {

    /** When was this snapshot made */
    private Date snapshotAt;

    // underlying details
    /** The probability of success for this option combo */
    private Percent probabilityOfSuccess;
    /** The return on capital for this option combo */
    private Percent returnOnCapital;
    /** The extrinsic value of the overall combo */
    private Cost extrinsicValue;
    /** The number of days to expiration */
    private int daysToExpiration;
    /** The underlying security price at the time */
    private double underlyingPrice = Double.NaN;
    /** The overall implied volatility */
    private Percent impliedVolatility;
    /** The 'implied volatility percentile' of this order */
    private Percent impliedVolatilityPercentile;
    /** The 'implied volatility rank' of this order */
    private Percent impliedVolatilityRank;

    // individual leg pricing
    /** The pricing of the first leg (if it exists) */
    private Cost leg0Price;
    /** The pricing of the second leg (if it exists) */
    private Cost leg1Price;
    /** The pricing of the third leg (if it exists) */
    private Cost leg2Price;
    /** The pricing of the fourth leg (if it exists) */
    private Cost leg3Price;

    /** This is the price pnl for the open position */
    private double openPl = Double.NaN;
    /** The price of the order */
    private Cost orderPrice;

    /**
     * Null until set, as are all Percent and Cost fields in this snapshot.
     */
    public Date getSnapshotAt() {
        return snapshotAt;
    }

    public void setSnapshotAt(Date snapshotAt) {
        this.snapshotAt = snapshotAt;
    }

    public Percent getProbabilityOfSuccess() {
        return probabilityOfSuccess;
    }

    public void setProbabilityOfSuccess(Percent probabilityOfSuccess) {
        this.probabilityOfSuccess = probabilityOfSuccess;
    }

    public Percent getReturnOnCapital() {
        return returnOnCapital;
    }

    public void setReturnOnCapital(Percent returnOnCapital) {
        this.returnOnCapital = returnOnCapital;
    }

    public Cost getExtrinsicValue() {
        return extrinsicValue;
    }

    public void setExtrinsicValue(Cost extrinsicValue) {
        this.extrinsicValue = extrinsicValue;
    }

    /**
     * Defaults to 0, which cannot be told apart from a real zero-day value.
     */
    public int getDaysToExpiration() {
        return daysToExpiration;
    }

    public void setDaysToExpiration(int daysToExpiration) {
        this.daysToExpiration = daysToExpiration;
    }

    /**
     * Defaults to NaN rather than 0, so readers should test with isNaN to detect an unset price.
     */
    public double getUnderlyingPrice() {
        return underlyingPrice;
    }

    public void setUnderlyingPrice(double underlyingPrice) {
        this.underlyingPrice = underlyingPrice;
    }

    public Percent getImpliedVolatility() {
        return impliedVolatility;
    }

    public void setImpliedVolatility(Percent impliedVolatility) {
        this.impliedVolatility = impliedVolatility;
    }

    public Percent getImpliedVolatilityPercentile() {
        return impliedVolatilityPercentile;
    }

    public void setImpliedVolatilityPercentile(Percent impliedVolatilityPercentile) {
        this.impliedVolatilityPercentile = impliedVolatilityPercentile;
    }

    /**
     * Sets the given leg price
     * @param index The index of the leg to set (use 0-3)
     * @param price The pricing details of the given leg
     */
    public void setLegPrice(int index, Cost price) {
        // Indexes outside 0 to 3 are ignored without error, so legs after the fourth are never
        // stored.
        switch(index) {
            case 0: setLeg0Price(price); break;
            case 1: setLeg1Price(price); break;
            case 2: setLeg2Price(price); break;
            case 3: setLeg3Price(price); break;
        }
    }

    public Cost getLeg0Price() {
        return leg0Price;
    }

    /**
     * Same effect as setLegPrice(0, leg0Price). The other three leg setters match indexes 1 to 3.
     */
    public void setLeg0Price(Cost leg0Price) {
        this.leg0Price = leg0Price;
    }

    public Cost getLeg1Price() {
        return leg1Price;
    }

    public void setLeg1Price(Cost leg1Price) {
        this.leg1Price = leg1Price;
    }

    public Cost getLeg2Price() {
        return leg2Price;
    }

    public void setLeg2Price(Cost leg2Price) {
        this.leg2Price = leg2Price;
    }

    public Cost getLeg3Price() {
        return leg3Price;
    }

    public void setLeg3Price(Cost leg3Price) {
        this.leg3Price = leg3Price;
    }

    /**
     * Defaults to NaN while no open profit or loss has been recorded. Test with isNaN, not against
     * 0.
     */
    public double getOpenPl() {
        return openPl;
    }

    public void setOpenPl(double openPl) {
        this.openPl = openPl;
    }

    public Cost getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(Cost orderPrice) {
        this.orderPrice = orderPrice;
    }

    /**
     * Set only through its own setter. No other method in this class writes it.
     */
    public Percent getImpliedVolatilityRank() {
        return impliedVolatilityRank;
    }

    public void setImpliedVolatilityRank(Percent impliedVolatilityRank) {
        this.impliedVolatilityRank = impliedVolatilityRank;
    }
}
