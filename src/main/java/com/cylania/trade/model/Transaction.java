/*
 * One account transaction tied to a security, with its amounts, fees, timestamps and order
 * details. The id and security are fixed at construction; most other fields use the
 * willTrigger/trigger pattern, but the raw type, subtype, type, the clearing, regulatory and
 * proprietary index fees and the transaction date are plain assignments that fire no event.
 * Credit/debit, cost-effect and position answers are all delegated to the Action, so an action
 * must be set before any of them is asked.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;

public class Transaction extends SecurityEntry {

    /**
     * Both identity fields are final and have no setters, so a transaction's id and security never
     * change after construction.
     */
    private final String transactionId;
    private final Security security;

    private String transactionTypeRaw;

    private TransactionType transactionType;
    private String transactionSubTypeRaw;

    /**
     * Defaults to 0.0, not NaN, so an order price that was never set reads as zero.
     */
    private double orderPrice;

    public enum Property implements Key {
        quantity,
        action,
        value,
        transactionFees,
        commission,
        executedAt,
        description,
        orderNumber,
        orderPrice,
        orderPlacedAt
    }

    /**
     * Starts at ZERO and setQuantity rejects null, so getQuantity never returns null.
     */
    private Quantity quantity = Quantity.ZERO;
    private Action action;
    private Cost valueWithoutFees;


    private Cost transactionFees;

    private Date executedAt;
    private Date orderPlacedAt;
    private Date transactionDate;
    private String description;

    private String orderNumber;
    private Cost regulatoryFees;
    private Cost clearingFees;
    private Cost commission;
    private Cost proprietaryIndexOptionFees;

    public Transaction(final String transactionId, final Security security) {
        this.transactionId = transactionId;
        this.security = security;
    }

    @JsProperty
    public String getTransactionTypeRaw() {
        return transactionTypeRaw;
    }

    @JsProperty
    public void setTransactionTypeRaw(String transactionTypeRaw) {
        // The raw text is stored as given; nothing here derives transactionType from it or keeps
        // the two consistent.
        this.transactionTypeRaw = transactionTypeRaw;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionSubTypeRaw() {
        return transactionSubTypeRaw;
    }

    public void setTransactionSubTypeRaw(String transactionSubTypeRaw) {
        this.transactionSubTypeRaw = transactionSubTypeRaw;
    }

    public Date getOrderPlacedAt() {
        return orderPlacedAt;
    }

    public void setOrderPlacedAt(Date orderPlacedAt) {
        ChangeEvent evt = willTrigger(Property.orderPlacedAt, this.orderPlacedAt, orderPlacedAt);
        this.orderPlacedAt = orderPlacedAt;
        trigger(evt);
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        ChangeEvent evt = willTrigger(Property.orderPrice, this.orderPrice, orderPrice);
        this.orderPrice = orderPrice;
        trigger(evt);
    }

    @JsProperty
    public String getDescription() {
        return description;
    }

    @JsProperty
    public void setDescription(String description) {
        ChangeEvent evt = willTrigger(Property.description, this.description, description);
        this.description = description;
        trigger(evt);
    }

    @JsProperty
    public Date getExecutedAt() {
        return executedAt;
    }

    @JsProperty
    public void setExecutedAt(Date executedAt) {
        ChangeEvent evt = willTrigger(Property.executedAt, this.executedAt, executedAt);
        this.executedAt = executedAt;
        trigger(evt);
    }

    @Override
    public Security getSecurity() {
        return security;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Parses the id text: "12345" gives 12345L, a null id gives 0L, and non-numeric text throws
     * NumberFormatException.
     */
    public Long getTransactionIdNumber() {
        if (null != transactionId) {
            return Long.parseLong(transactionId);
        }
        return 0L;
    }

    @JsProperty
    public Cost getValueWithoutFees() {
        return valueWithoutFees;
    }

    @JsProperty
    public void setValueWithoutFees(Cost valueWithoutFees) {
        // Fires under the key value rather than a key of its own, so listeners must watch value to
        // see this field change.
        ChangeEvent evt = willTrigger(Property.value, this.valueWithoutFees, valueWithoutFees);
        this.valueWithoutFees = valueWithoutFees;
        trigger(evt);
    }

    @JsProperty
    public void setTransactionFees(Cost transactionFees) {
        ChangeEvent evt = willTrigger(Property.transactionFees, this.transactionFees, transactionFees);
        this.transactionFees = transactionFees;
        trigger(evt);
    }


    @JsProperty
    public Cost getTransactionFees() {
        return transactionFees;
    }


    public Cost getClearingFees() {
        return clearingFees;
    }

    public void setClearingFees(Cost clearingFees) {
        // This fee setter and the other breakdown setters below fire no change event, so listeners
        // are not told when they change.
        this.clearingFees = clearingFees;
    }

    public Cost getRegulatoryFees() {
        return regulatoryFees;
    }

    public void setRegulatoryFees(Cost regulatoryFees) {
        this.regulatoryFees = regulatoryFees;
    }

    public Cost getProprietaryIndexOptionFees() {
        return proprietaryIndexOptionFees;
    }

    public void setProprietaryIndexOptionFees(Cost proprietaryIndexOptionFees) {
        this.proprietaryIndexOptionFees = proprietaryIndexOptionFees;
    }

    @JsProperty
    public Cost getCommission() {
        return commission;
    }

    @JsProperty
    public void setCommission(Cost commission) {
        ChangeEvent evt = willTrigger(Property.commission, this.commission, commission);
        this.commission = commission;
        trigger(evt);
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    @NonNull
    @Override
    public Quantity getQuantity() {
        return quantity;
    }

    public void setQuantity(@NonNull Quantity quantity) {
        // Checked before willTrigger so a null never reaches listeners and the field keeps its old
        // value.
        Objects.requireNonNull(quantity);
        ChangeEvent evt = willTrigger(Property.quantity, this.quantity, quantity);
        this.quantity = quantity;
        trigger(evt);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        ChangeEvent evt = willTrigger(Property.action, this.action, action);
        this.action = action;
        trigger(evt);
    }


    @Override
    public CostEffect getCostEffect() {
        // With no action set, this and the other delegating methods below throw
        // NullPointerException.
        return action.getCostEffect();
    }

    @Override
    public boolean isCredit() {
        return action.isCredit();
    }

    @Override
    public boolean isDebit() {
        return action.isDebit();
    }


    @Override
    public PositionType getPositionType() {
        return action.getPositionType();
    }

    @Override
    public PositionEffect getPositionEffect() {
        return action.getPositionEffect();
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        ChangeEvent evt = willTrigger(Property.orderNumber, this.orderNumber, orderNumber);
        this.orderNumber = orderNumber;
        trigger(evt);
    }

    public boolean isEvenSplit() {
        // Always false for this class.
        return false;
    }



}
