/*
 * Mutable holder of one journal leg's security, quantity and action. Setters store values as given
 * with no checks, so every field is null until it is set.
 */
package com.cylania.journal;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.Security;

import tasty.common.Quantity;

/**
 * One leg of a journal order.
 */
public class JournalOrderLeg {

    private Security security;
    /**
     * Quantity is an object type here, not a primitive, so a leg with no quantity set returns null
     * rather than 0.
     */
    private Quantity quantity;
    private Action action;

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    public Quantity getQuantity() {
        return quantity;
    }

    public void setQuantity(Quantity quantity) {
        this.quantity = quantity;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
