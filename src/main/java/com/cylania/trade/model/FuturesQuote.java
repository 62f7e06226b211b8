/*
 * Observable quote for a futures security. It adds exchange and contract display fields, and each
 * setter fires a change event keyed by this class's Property. It also mirrors implied volatility
 * rank from an attached ETF-equivalent stock quote by observing that quote's rank property.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;

import tasty.common.Percent;

public class FuturesQuote extends UnderlyingQuote {
    /**
     * Keys that name which field changed in events fired by the setters below.
     */
    public enum Property implements Key {
        securityStatus,
        mark,
        tick,
        tickAmount,
        tradingHours,
        fractionFormat,
        product,
        exchangeName
    }

    private String exchangeName;
    private String securityStatus;
    private String mark;
    private String tick;
    private double tickAmount;
    private String product;
    private String fractionFormat;
    private String tradingHours;
    /**
     * Source of implied volatility rank for this quote while attached.
     */
    private StockQuote etfEquivalent;

    /**
     * Kept in a field so that the same observer instance can be removed when the ETF equivalent is
     * replaced; it casts each new value to Percent.
     */
    private final Observer<ChangeEvent> ivrObserver = event -> setImpliedVolatilityRank((Percent) event.getNewValue());

    public FuturesQuote(Security security) {
        super(security);
        // Any asset type other than FUTURES is rejected, and the message includes both the
        // security and its asset type.
        if(security.getAssetType() != AssetType.FUTURES) throw new IllegalArgumentException("Invalid Security for FuturesQuote: security = " + security + ", assetType = " + security.getAssetType());
    }

    public void setExchangeName(String exchangeName) {
        // Each setter follows the same order: willTrigger records the old and new values, the
        // field is assigned, then trigger fires, so observers read the updated field from the
        // quote.
        ChangeEvent event = willTrigger(Property.exchangeName, this.exchangeName, exchangeName);
        this.exchangeName = exchangeName;
        trigger(event);
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public String getSecurityStatus() {
        return securityStatus;
    }

    public void setSecurityStatus(String securityStatus) {
        ChangeEvent event = willTrigger(Property.securityStatus, this.securityStatus, securityStatus);
        this.securityStatus = securityStatus;
        trigger(event);
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        ChangeEvent event = willTrigger(Property.mark, this.mark, mark);
        this.mark = mark;
        trigger(event);
    }

    public String getTick() {
        return tick;
    }

    public void setTick(String tick) {
        ChangeEvent event = willTrigger(Property.tick, this.tick, tick);
        this.tick = tick;
        trigger(event);
    }

    public double getTickAmount() {
        return tickAmount;
    }

    public void setTickAmount(double tickAmount) {
        ChangeEvent event = willTrigger(Property.tickAmount, this.tickAmount, tickAmount);
        this.tickAmount = tickAmount;
        trigger(event);
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        ChangeEvent event = willTrigger(Property.product, this.product, product);
        this.product = product;
        trigger(event);
    }

    public String getFractionFormat() {
        return fractionFormat;
    }

    public void setFractionFormat(String fractionFormat) {
        ChangeEvent event = willTrigger(Property.fractionFormat, this.fractionFormat, fractionFormat);
        this.fractionFormat = fractionFormat;
        trigger(event);
    }

    public String getTradingHours() {
        return tradingHours;
    }

    public void setTradingHours(String tradingHours) {
        ChangeEvent event = willTrigger(Property.tradingHours, this.tradingHours, tradingHours);
        this.tradingHours = tradingHours;
        trigger(event);
    }

    public StockQuote getEtfEquivalent() {
        return etfEquivalent;
    }

    public void setEtfEquivalent(StockQuote etfEquivalent) {
        // Detaching from the previous quote first keeps it from pushing rank updates into this
        // quote after replacement.
        if (null != this.etfEquivalent) this.etfEquivalent.removeObserver(UnderlyingQuote.Property.impliedVolatilityRank, ivrObserver);
        this.etfEquivalent = etfEquivalent;
        if (null != this.etfEquivalent) {
            this.etfEquivalent.addObserver(UnderlyingQuote.Property.impliedVolatilityRank, ivrObserver);
            // The current rank is copied at once because the observer reacts only to later
            // changes; setting null leaves the last copied rank in place.
            setImpliedVolatilityRank(etfEquivalent.getImpliedVolatilityRank());
        }
    }
}
