/*
 * Immutable pricing of an order: mid, natural, opposite and total costs, a cost per leg security,
 * the price step config and whether the mid is theoretical. Futures checks are derived from the
 * leg list, where the first leg gives the underlying. INCALCULABLE is a shared zero-cost value for
 * when pricing cannot be worked out. toMidText picks the label for the mid price.
 */
package com.cylania.orderEntry.model;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;

import java.util.Collections;
import java.util.List;

import jsinterop.annotations.JsProperty;

import tasty.common.util.CollectionUtil;
import tasty.common.util.Tuple;

public class OrderEntryPricing {

    /**
     * All costs are zero, there are no legs, equity option price steps apply, and the mid is not
     * theoretical.
     */
    public static final OrderEntryPricing INCALCULABLE = new OrderEntryPricing(Cost.ZERO, Cost.ZERO, Cost.ZERO, Cost.ZERO, Collections.emptyList(), PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT, false);

    private final Cost midCost;
    private final Cost naturalCost;
    private final Cost oppositeCost;
    private final Cost totalCost;
    /**
     * Pairs each leg's security with its cost; the first entry drives the underlying lookups.
     */
    private final List<Tuple<Security, Cost>> legCosts;
    private final PriceStepConfig priceStepConfig;
    private final boolean theoreticalMid;

    public OrderEntryPricing(Cost midCost, Cost naturalCost, Cost oppositeCost, Cost totalCost, List<Tuple<Security, Cost>> legCosts, PriceStepConfig priceStepConfig, boolean theoreticalMid) {
        this.midCost = midCost;
        this.naturalCost = naturalCost;
        this.oppositeCost = oppositeCost;
        this.totalCost = totalCost;
        this.legCosts = legCosts;
        this.priceStepConfig = priceStepConfig;
        this.theoreticalMid = theoreticalMid;
    }

    /**
     * Returns null when legCosts is not present per CollectionUtil.isPresent; otherwise assumes
     * all legs share the first leg's underlying.
     */
    public Security getUnderlyingSecurity() {
    	if (!CollectionUtil.isPresent(legCosts)) {
    		return null;
    	}

    	return legCosts.get(0).getFirst().getUnderlyingSecurity();
    }

    /**
     * False when no underlying can be found, such as for INCALCULABLE.
     */
    public boolean isFutures() {
    	Security security = getUnderlyingSecurity();

    	if (null == security) {
    		return false;
    	}

    	return security.getAssetType().isFutures();
    }

    /**
     * Checks the leg security itself, not its underlying, and needs exactly one leg, so a futures
     * option or a multi-leg order gives false.
     */
    public boolean isFuturesContractOnly() {
    	return legCosts.size() == 1 && legCosts.get(0).getFirst().getAssetType().isFutures();
    }

    @JsProperty
    public Cost getMidCost() {
        return midCost;
    }

    public Cost getNaturalCost() {
        return naturalCost;
    }

    public Cost getOppositeCost() {
        return oppositeCost;
    }

    public Cost getTotalCost() {
        return totalCost;
    }

    public List<Tuple<Security, Cost>> getLegCosts() {
        return legCosts;
    }

    @Override
    public String toString() {
        return "Total: " + totalCost + ", Mid: " + midCost + ", Natural: " + naturalCost + ", Opposite: " + oppositeCost;
    }

    public PriceStepConfig getPriceStepConfig() {
        return priceStepConfig;
    }

    public boolean isTheoreticalMid() {
        return theoreticalMid;
    }

    public static final String MID_TEXT = "mid";
    public static final String THEO_MID_TEXT = "theo mid";

    /**
     * A null pricing falls back to the plain mid label.
     */
    public static String toMidText(OrderEntryPricing pricing) {
        if (null != pricing && pricing.isTheoreticalMid()) {
            return THEO_MID_TEXT;
        }

        return MID_TEXT;
    }
}
