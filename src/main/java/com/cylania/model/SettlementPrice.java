/*
 * Records a settlement price for a security on a date, with flags for whether the settlement is
 * final and whether it is an AM settlement, plus a change percentage and two yields. All fields
 * are final and set once. The constructor is private, so instances come only from the static
 * create factory, which is exported to JavaScript. None of the getters carries an export
 * annotation, so from script the object is built but its values are read through Java code.
 */
package com.cylania.model;

import com.cylania.boule.BouleObject;
import com.cylania.trade.model.Security;

import java.util.Date;

import jsinterop.annotations.JsMethod;

import tasty.common.Percent;

public final class SettlementPrice
        extends BouleObject
{
    /**
     * Passes arguments to the constructor in order. isFinal and isAmSettlement are adjacent
     * booleans, and the three Percent values are adjacent too, so transposing any of them compiles
     * and silently stores the wrong value. Nothing is validated.
     */
    @JsMethod
    public static SettlementPrice create(Security security,
                                         Date date,
                                         boolean isFinal,
                                         boolean isAmSettlement,
                                         double price,
                                         Percent changePercent,
                                         Percent yieldToMaturity,
                                         Percent yieldToWorst)
    {
        return new SettlementPrice(security,
                                   date,
                                   isFinal,
                                   isAmSettlement,
                                   price,
                                   changePercent,
                                   yieldToMaturity,
                                   yieldToWorst);
    }

    private final Security security;
    private final Date date;
    private final boolean isFinal;
    private final boolean isAmSettlement;
    private final double price;
    private final Percent changePercent;
    private final Percent yieldToMaturity;
    private final Percent yieldToWorst;

    private SettlementPrice(Security security,
                            Date date,
                            boolean isFinal,
                            boolean isAmSettlement,
                            double price,
                            Percent changePercent,
                            Percent yieldToMaturity,
                            Percent yieldToWorst)
    {
        this.security = security;
        this.date = date;
        this.isFinal = isFinal;
        this.isAmSettlement = isAmSettlement;
        this.price = price;
        this.changePercent = changePercent;
        this.yieldToMaturity = yieldToMaturity;
        this.yieldToWorst = yieldToWorst;
    }

    public Security getSecurity()
    {
        return security;
    }

    /**
     * Reports the stored flag only; nothing in this class changes it after construction, so a
     * non-final settlement stays non-final in this object and a later final value needs a new
     * instance.
     */
    public boolean isFinal()
    {
        return isFinal;
    }

    public boolean isAmSettlement()
    {
        return isAmSettlement;
    }

    public Date getDate()
    {
        return date;
    }

    public double getPrice()
    {
        return price;
    }

    public Percent getChangePercent()
    {
        return changePercent;
    }

    public Percent getYieldToMaturity()
    {
        return yieldToMaturity;
    }

    public Percent getYieldToWorst()
    {
        return yieldToWorst;
    }
}
