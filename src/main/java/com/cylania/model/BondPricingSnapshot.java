/*
 * Holds one bond quote's ask and bid sides in final fields fixed at construction, alongside the
 * security entry, a maturity date and the snapshot date. The constructor is private, so the
 * exported static create factory is the only way to build one. Each side carries a price, a size,
 * a minimum size, a yield to maturity and a percentage price. The class is not a JsType, so only
 * the getters marked as JS properties reach JavaScript; the others serve Java callers.
 */
package com.cylania.model;

import com.cylania.trade.model.SecurityEntry;

import java.util.Date;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Percent;

public final class BondPricingSnapshot
{
    /**
     * Passes every argument straight to the constructor in the same order. Several neighbouring
     * parameters share a type: askSize and askMinSize are both long, the two ask Percent values
     * sit together, and the bid side repeats this. Swapping such arguments therefore compiles and
     * silently exchanges the values. No argument is checked, so nulls, negative sizes or a minimum
     * size above the size are stored as given.
     */
    @JsMethod
    public static BondPricingSnapshot create(SecurityEntry securityEntry,
                                             Date maturityDate,
                                             Date date,
                                             double askPrice,
                                             long askSize,
                                             long askMinSize,
                                             Percent askYieldToMaturity,
                                             Percent askPercentagePrice,
                                             double bidPrice,
                                             long bidSize,
                                             long bidMinSize,
                                             Percent bidYieldToMaturity,
                                             Percent bidPercentagePrice)
    {
        return new BondPricingSnapshot(securityEntry,
                                       maturityDate,
                                       date,
                                       askPrice,
                                       askSize,
                                       askMinSize,
                                       askYieldToMaturity,
                                       askPercentagePrice,
                                       bidPrice,
                                       bidSize,
                                       bidMinSize,
                                       bidYieldToMaturity,
                                       bidPercentagePrice);
    }

    /**
     * Each field is final and assigned once in the constructor; the Date and Percent references
     * are stored as passed, with no copy made here.
     */
    private final SecurityEntry securityEntry;
    private final Date maturityDate;
    private final Date date;
    private final double askPrice;
    private final long askSize;
    private final long askMinSize;
    private final Percent askYieldToMaturity;
    private final Percent askPercentagePrice;
    private final double bidPrice;
    private final long bidSize;
    private final long bidMinSize;
    private final Percent bidYieldToMaturity;
    private final Percent bidPercentagePrice;

    /**
     * Assignments mirror the parameter list one for one, and that list must stay aligned with the
     * argument order in create.
     */
    private BondPricingSnapshot(SecurityEntry securityEntry,
                                Date maturityDate,
                                Date date,
                                double askPrice,
                                long askSize,
                                long askMinSize,
                                Percent askYieldToMaturity,
                                Percent askPercentagePrice,
                                double bidPrice,
                                long bidSize,
                                long bidMinSize,
                                Percent bidYieldToMaturity,
                                Percent bidPercentagePrice)
    {
        this.securityEntry = securityEntry;
        this.maturityDate = maturityDate;
        this.date = date;
        this.askPrice = askPrice;
        this.askSize = askSize;
        this.askMinSize = askMinSize;
        this.askYieldToMaturity = askYieldToMaturity;
        this.askPercentagePrice = askPercentagePrice;
        this.bidPrice = bidPrice;
        this.bidSize = bidSize;
        this.bidMinSize = bidMinSize;
        this.bidYieldToMaturity = bidYieldToMaturity;
        this.bidPercentagePrice = bidPercentagePrice;
    }

    public SecurityEntry getSecurityEntry()
    {
        return securityEntry;
    }

    public Date getMaturityDate()
    {
        return maturityDate;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * Exported as a JavaScript property, as are askSize, askYieldToMaturity and the three matching
     * bid getters; security entry, dates, minimum sizes and percentage prices are not.
     */
    @JsProperty
    public double getAskPrice()
    {
        return askPrice;
    }

    /**
     * A separate Percent value from the askPrice double; nothing in this class derives one from
     * the other.
     */
    public Percent getAskPercentagePrice()
    {
        return askPercentagePrice;
    }

    @JsProperty
    public long getAskSize()
    {
        return askSize;
    }

    public long getAskMinSize()
    {
        return askMinSize;
    }

    @JsProperty
    public Percent getAskYieldToMaturity()
    {
        return askYieldToMaturity;
    }

    @JsProperty
    public double getBidPrice()
    {
        return bidPrice;
    }

    @JsProperty
    public long getBidSize()
    {
        return bidSize;
    }

    public long getBidMinSize()
    {
        return bidMinSize;
    }

    @JsProperty
    public Percent getBidYieldToMaturity()
    {
        return bidYieldToMaturity;
    }

    public Percent getBidPercentagePrice()
    {
        return bidPercentagePrice;
    }
}
