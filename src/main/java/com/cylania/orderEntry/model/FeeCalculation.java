/*
 * Mutable holder for an order's fee parts, each a Cost set one by one. getTransactionFees sums
 * clearing, proprietary index option and regulatory fees with a CostBuilder. Commission and
 * totalFees are kept apart from that sum.
 */
package com.cylania.orderEntry.model;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;

import jsinterop.annotations.JsProperty;

public class FeeCalculation {

    private Cost clearingFees;
    private Cost commission;
    private Cost proprietaryIndexOptionFees;
    private Cost regulatoryFees;
    private Cost totalFees;

    public Cost getClearingFees() {
        return clearingFees;
    }
    public void setClearingFees(Cost clearingFees) {
        this.clearingFees = clearingFees;
    }
    @JsProperty
    public Cost getCommission() {
        return commission;
    }
    public void setCommission(Cost commission) {
        this.commission = commission;
    }
    public Cost getProprietaryIndexOptionFees() {
        return proprietaryIndexOptionFees;
    }
    public void setProprietaryIndexOptionFees(Cost proprietaryIndexOptionFees) {
        this.proprietaryIndexOptionFees = proprietaryIndexOptionFees;
    }
    public Cost getRegulatoryFees() {
        return regulatoryFees;
    }
    public void setRegulatoryFees(Cost regulatoryFees) {
        this.regulatoryFees = regulatoryFees;
    }
    @JsProperty
    public Cost getTotalFees() {
        return totalFees;
    }
    public void setTotalFees(Cost totalFees) {
        this.totalFees = totalFees;
    }

    /**
     * Computed on each call rather than stored; it does not include commission or totalFees.
     */
    @JsProperty
    public Cost getTransactionFees() {

        CostBuilder costBuilder = new CostBuilder();

        // Each adjust folds one fee into the running total, so adding a new fee kind means adding
        // another adjust here.
        costBuilder.adjust(clearingFees);
        costBuilder.adjust(proprietaryIndexOptionFees);
        costBuilder.adjust(regulatoryFees);

        return costBuilder.toCost();
    }

}
