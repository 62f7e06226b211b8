/*
 * Enum of pricing models, so callers pick one by constant; BLACK_SCHOLES delegates to
 * BlackScholes. The overload that takes OptionPricingInputs unpacks its fields into the abstract
 * method. theoreticalPrice only extracts the price from the detailed result.
 */
package com.tastyworks.optiontheoretical;

import tasty.common.Percent;

/**
 * A model that prices a single option. A NaN volatility gives a NaN price.
 */
public enum OptionPricingMathModel {
    /**
     * Each constant overrides the abstract method, so another model means another constant with
     * its own body.
     */
    BLACK_SCHOLES {
        @Override
        public OptionPricingDetailedResult theoreticalPriceDetailed(boolean isCall, double spotPrice, double strikePrice, Percent volatility, double time, Percent interestRate, Percent dividendYield) {
            return BlackScholes.theoreticalPriceDetailed(isCall, spotPrice, strikePrice, volatility, time, interestRate, dividendYield);
        }
    };

    /**
     * Time is in years.
     */
    public abstract OptionPricingDetailedResult theoreticalPriceDetailed(boolean isCall, double spotPrice, double strikePrice, Percent volatility, double time, Percent interestRate, Percent dividendYield);

    public OptionPricingDetailedResult theoreticalPriceDetailed(OptionPricingInputs input) {
        // Passes the fields as they are, so null rates reach BlackScholes, which treats them as
        // zero.
        return theoreticalPriceDetailed(input.isCall, input.spotPrice, input.strikePrice, input.volatility, input.time, input.interestRate, input.dividendYield);
    }

    public double theoreticalPrice(OptionPricingInputs input) {
        return theoreticalPriceDetailed(input).theoreticalPrice;
    }
}
