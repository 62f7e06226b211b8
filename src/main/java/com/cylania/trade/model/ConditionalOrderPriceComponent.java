/*
 * Immutable value pairing a security with a quantity and the position type given as its direction;
 * no checks tie the quantity's sign to that direction.
 */
package com.cylania.trade.model;

public class ConditionalOrderPriceComponent {

    private final Security security;
    private final double quantity;
    private final PositionType quantityDirection;


    public ConditionalOrderPriceComponent(Security security, double quantity, PositionType quantityDirection) {
        this.security = security;
        this.quantity = quantity;
        this.quantityDirection = quantityDirection;
    }

    public Security getSecurity() {
        return security;
    }

    public double getQuantity() {
        return quantity;
    }

    public PositionType getQuantityDirection() {
        return quantityDirection;
    }
}
