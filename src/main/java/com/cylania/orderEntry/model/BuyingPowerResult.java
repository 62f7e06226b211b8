/*
 * Immutable result of a buying power check: the buying power before and after, plus the impact as
 * a Cost built from a value and its effect.
 */
package com.cylania.orderEntry.model;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;

import jsinterop.annotations.JsProperty;

public class BuyingPowerResult {

    private final double currentBuyingPower;
    private final double resultingBuyingPower;
    private final Cost impact;

    public BuyingPowerResult(double currentBuyingPower, double resultingBuyingPower, double impactValue, CostEffect impactEffect) {
        this.currentBuyingPower = currentBuyingPower;
        this.resultingBuyingPower = resultingBuyingPower;
        // Only the impact is turned into a Cost; the two buying power amounts stay plain doubles.
        this.impact = Cost.create(impactValue, impactEffect);
    }

    public double getCurrentBuyingPower() {
        return currentBuyingPower;
    }

    public double getResultingBuyingPower() {
        return resultingBuyingPower;
    }

    @JsProperty
    public Cost getImpact() {
        return impact;
    }
}
