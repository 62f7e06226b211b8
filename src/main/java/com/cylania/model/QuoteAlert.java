/*
 * An alert on a security's quote that compares the chosen field with a threshold using an
 * operator. It extends RequestState, whose willTrigger and trigger methods are used only by the
 * triggeredAt and dismissedAt setters; every other setter assigns silently. The lifecycle comes
 * from those two dates: an alert is triggered once triggeredAt is set and can be dismissed only
 * while it is triggered but not yet dismissed.
 */
package com.cylania.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.trade.model.Security;
import com.cylania.util.RequestState;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class QuoteAlert extends RequestState {

    /**
     * IV is deprecated and left out of VALID_TRIGGERS.
     */
    public enum TriggerType {
        Last, Bid, Ask,
        @Deprecated IV
    }

    /**
     * Built with Arrays.asList, so it has a fixed size and cannot be added to or removed from.
     */
    public static final List<TriggerType> VALID_TRIGGERS = Arrays.asList(TriggerType.Last,
            TriggerType.Bid, TriggerType.Ask);

    public enum Operator {
        GreaterThan, LessThan
    }

    /**
     * Keys that name the two observed properties in the change events.
     */
    public enum Property implements Key {
        triggeredAt, dismissedAt
    }

    private String id;
    private Operator operator;
    private Date triggeredAt, createdAt;
    private TriggerType field;
    private Security security;
    /**
     * The threshold is kept both as text and as a number, set by separate setters; nothing here
     * keeps the two in step.
     */
    private String threshold;
    private double thresholdNumeric;
    private Date dismissedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Date getTriggeredAt() {
        return triggeredAt;
    }

    public void setTriggeredAt(final Date triggeredAt) {
        // The event is built from the old and new values before the field changes and fired after,
        // so listeners read the new value.
        final ChangeEvent event = willTrigger(Property.triggeredAt, this.triggeredAt, triggeredAt);
        this.triggeredAt = triggeredAt;
        trigger(event);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(final Date createdAt) {
        this.createdAt = createdAt;
    }

    public TriggerType getField() {
        return field;
    }

    public void setField(final TriggerType field) {
        this.field = field;
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(final Security security) {
        this.security = security;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public double getThresholdNumeric() {
        return thresholdNumeric;
    }

    public void setThresholdNumeric(double thresholdNumeric) {
        this.thresholdNumeric = thresholdNumeric;
    }

    public Date getDismissedAt() {
        return dismissedAt;
    }

    public void setDismissedAt(final Date dismissedAt) {
        final ChangeEvent event = willTrigger(Property.dismissedAt, this.dismissedAt, dismissedAt);
        this.dismissedAt = dismissedAt;
        trigger(event);
    }

    public boolean isTriggered() {
        return null != triggeredAt;
    }

    public boolean isDismissed() {
        return null != dismissedAt;
    }

    /**
     * False before triggering and false again once dismissed.
     */
    public boolean canBeDismissed() {
        return isTriggered() && !isDismissed();
    }

}
