/*
 * Mutable parameter object that gathers the arguments of
 * OptionPricingMathModel.theoreticalPriceDetailed. Its fields are public and can also be set
 * through the chained setters, with no validation.
 */
package com.tastyworks.optiontheoretical;

import tasty.common.Percent;

/**
 * Inputs of one option price. Time is in years. The setters return this so calls can be chained.
 */
public class OptionPricingInputs {
    /**
     * True prices a call and false a put; the default is false.
     */
    public boolean isCall;
    public double spotPrice;
    public double strikePrice;
    /**
     * Needed by the model: unlike the rates, it has no fallback when it is null.
     */
    public Percent volatility;
    /**
     * In years, so 30 days is 30 / 365.
     */
    public double time;
    /**
     * A rate left null counts as zero in BlackScholes, and so does the dividend yield.
     */
    public Percent interestRate;
    public Percent dividendYield;

    public OptionPricingInputs setCall(boolean isCall) {
        this.isCall = isCall;
        return this;
    }

    public OptionPricingInputs setSpotPrice(double spotPrice) {
        this.spotPrice = spotPrice;
        return this;
    }

    public OptionPricingInputs setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
        return this;
    }

    public OptionPricingInputs setVolatility(Percent volatility) {
        this.volatility = volatility;
        return this;
    }

    public OptionPricingInputs setTime(double time) {
        this.time = time;
        return this;
    }

    public OptionPricingInputs setInterestRate(Percent interestRate) {
        this.interestRate = interestRate;
        return this;
    }

    public OptionPricingInputs setDividendYield(Percent dividendYield) {
        this.dividendYield = dividendYield;
        return this;
    }
}
