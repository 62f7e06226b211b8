/*
 * Carries a bond security's price, percent change and two yields in final fields, set once through
 * the static factory and then only read back through getters.
 */
package com.cylania.model;

import com.cylania.trade.model.Security;

import tasty.common.Percent;

public final class BondCloseQuote {
    /**
     * Arguments go straight to the private constructor without checks, so a null Security or
     * Percent is stored as given and only shows up when a caller uses the getter's result.
     */
    public static BondCloseQuote create(Security security, double price, Percent changePercent,
                                        Percent yieldToMaturity, Percent yieldToWorst) {
        return new BondCloseQuote(security, price, changePercent, yieldToMaturity, yieldToWorst);
    }

    private final Security security;
    private final double price;
    private final Percent changePercent;
    private final Percent yieldToMaturity;
    private final Percent yieldToWorst;

    /**
     * Kept private so that instances can only be made through create.
     */
    private BondCloseQuote(Security security, double price, Percent changePercent, Percent yieldToMaturity,
                           Percent yieldToWorst) {
        this.security = security;
        this.price = price;
        this.changePercent = changePercent;
        this.yieldToMaturity = yieldToMaturity;
        this.yieldToWorst = yieldToWorst;
    }

    public Security getSecurity() {
        return security;
    }

    public double getPrice() {
        return price;
    }

    public Percent getChangePercent() {
        return changePercent;
    }

    public Percent getYieldToMaturity() {
        return yieldToMaturity;
    }

    public Percent getYieldToWorst() {
        return yieldToWorst;
    }
}
