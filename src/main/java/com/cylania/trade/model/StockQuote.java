/*
 * Holds a stock's (or index's) fundamental data on top of the shared underlying-quote fields: P/E,
 * dividends, earnings, lending terms and market cap. Every setter follows the same pattern:
 * willTrigger is called with the property key, old value and new value before the field is
 * overwritten, then trigger fires the returned event after the assignment, so listeners keyed by
 * Property observe the new state. The 3-month correlation has no field here and is read from the
 * ResearchTeam, which is created with a reference to this quote.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.trade.model.stock.Earnings;
import com.cylania.trade.model.stock.Notability;
import com.cylania.trade.model.stock.ResearchTeam;
import com.cylania.util.ArrayProxy;

import java.util.Date;

import jsinterop.annotations.JsProperty;

import tasty.common.Percent;

public class StockQuote extends UnderlyingQuote {

    /**
     * Keys handed to willTrigger so listeners can tell which field changed; corrSpy3Month has a
     * key but its value is read through ResearchTeam.
     */
    public enum Property implements Key {
        peRatio,
        annualDividendPerShare,
        dividendAmount,
        dividendDate,
        dividendNextDate,
        earnings,
        isNotable,
        corrSpy3Month,
        lendability,
        borrowRate,

        marketCap
    }

    /**
     * The double fields start as NaN so that a value not yet received stays distinguishable from a
     * real 0, such as a P/E of 0 or a dividend of 0.
     */
    private double peRatio = Double.NaN;
    private double annualDividendPerShare = Double.NaN;

    private double dividendAmount = Double.NaN;

    private Date dividendDate;
    private Date dividendNextDate;

    /**
     * A long cannot be NaN, so an unset market cap reads as 0.
     */
    private long marketCap = 0;


    private final ArrayProxy<Notability> notabilities = new ArrayProxy<>(3);
    private boolean isNotable;

    private Earnings earnings;

    private Lendability lendability;
    private Percent borrowRate;

    /**
     * Created once with this quote and never replaced, so callers may keep the reference returned
     * by getResearchTeam.
     */
    private final ResearchTeam researchTeam = new ResearchTeam(this);

    public StockQuote(final Security security) {
        super(security);
        // INDEX is accepted even though it is not stock-like; any other asset type that is not
        // stock-like throws, so the subclass is never built around the wrong kind of security.
        if (security.getAssetType() != AssetType.INDEX
                && ! security.getAssetType().isStockLike()) {
            throw new IllegalArgumentException("Invalid Security for StockQuote: security = " + security + ", assetType = " + security.getAssetType());
        }
    }

    public double getPeRatio() {
        return peRatio;
    }

    public void setPeRatio(double peRatio) {
        // The old value must be read into the event before the assignment, and trigger must run
        // after it, so listeners see the updated field.
        ChangeEvent evt = willTrigger(Property.peRatio, this.peRatio, peRatio);
        this.peRatio = peRatio;
        trigger(evt);
    }

    public double getDividendAmount() {
        return dividendAmount;
    }

    public void setDividendAmount(double dividendAmount) {
        ChangeEvent evt = willTrigger(Property.dividendAmount, this.dividendAmount, dividendAmount);
        this.dividendAmount = dividendAmount;
        trigger(evt);
    }

    public double getAnnualDividendPerShare() {
        return annualDividendPerShare;
    }

    public void setAnnualDividendPerShare(double annualDividendPerShare) {
        ChangeEvent evt = willTrigger(Property.annualDividendPerShare, this.annualDividendPerShare, annualDividendPerShare);
        this.annualDividendPerShare = annualDividendPerShare;
        trigger(evt);
    }

    public Date getDividendDate() {
        return dividendDate;
    }

    public void setDividendDate(Date dividendDate) {
        ChangeEvent evt = willTrigger(Property.dividendDate, this.dividendDate, dividendDate);
        this.dividendDate = dividendDate;
        trigger(evt);
    }

    public Date getDividendNextDate() {
        return dividendNextDate;
    }

    public void setDividendNextDate(Date dividendNextDate) {
        ChangeEvent evt = willTrigger(Property.dividendNextDate, this.dividendNextDate, dividendNextDate);
        this.dividendNextDate = dividendNextDate;
        trigger(evt);
    }

    @Deprecated
    public ArrayProxy<Notability> getNotabilities() {
        // Returns the final field itself, so callers see and share the same list instance for the
        // life of the quote.
        return notabilities;
    }

    @Deprecated
    public boolean isNotable() {
        return isNotable;
    }

    @Deprecated
    public void setNotable(boolean isNotable) {
        ChangeEvent evt = willTrigger(Property.isNotable, this.isNotable, isNotable);
        this.isNotable = isNotable;
        trigger(evt);
    }

    @JsProperty
    public Earnings getEarnings() {
        return earnings;
    }

    public void setEarnings(Earnings earnings) {
        ChangeEvent evt = willTrigger(Property.earnings, this.earnings, earnings);
        this.earnings = earnings;
        trigger(evt);
    }



    public ResearchTeam getResearchTeam() {
        return researchTeam;
    }

    /**
     * No local copy is kept; the value always comes from the research team at call time.
     */
    public double getCorrSpy3Month() {
        return researchTeam.getCorrSpy3Month();
    }

    public Lendability getLendability() {
        return lendability;
    }

    public void setLendability(Lendability lendability) {
        ChangeEvent evt = willTrigger(Property.lendability, this.lendability, lendability);
        this.lendability = lendability;
        trigger(evt);
    }

    public Percent getBorrowRate() {
        return borrowRate;
    }

    public void setBorrowRate(Percent borrowRate) {
        ChangeEvent evt = willTrigger(Property.borrowRate, this.borrowRate, borrowRate);
        this.borrowRate = borrowRate;
        trigger(evt);
    }

    public long getMarketCap() {
        return marketCap;
    }

    public void setMarketCap(long marketCap) {
        ChangeEvent evt = willTrigger(Property.marketCap, this.marketCap, marketCap);
        this.marketCap = marketCap;
        trigger(evt);
    }

}
