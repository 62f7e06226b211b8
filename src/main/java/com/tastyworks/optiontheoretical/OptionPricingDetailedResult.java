/*
 * A mutable result object whose only field, theoreticalPrice, is set by BlackScholes.
 */
package com.tastyworks.optiontheoretical;

/**
 * The outcome of one pricing run.
 */
public class OptionPricingDetailedResult {
    public double theoreticalPrice;
}
