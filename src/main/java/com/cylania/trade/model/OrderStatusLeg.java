/*
 * One leg of an order status: a security with its ordered quantity, remaining quantity, action and
 * a keyed map of fills, tied back to its owning OrderStatus and account. Setters fire change
 * events in the same old-value-first pattern as the order, and filled quantity is derived as
 * quantity minus remaining. The cost and time methods walk the fills on each call, and OrderStatus
 * aggregates them across its legs.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.util.ArrayProxyMap;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;

public class OrderStatusLeg extends ActionSecurityEntry implements BelongsToAccount {

    @Override
    public Account getAccount() {
        return account;
    }

    public enum Property implements Key {
        quantity,
        action,
        fills,
        remainingQuantity,
        orderId,
    }

    private final Account account;
    private final Security security;
    private final OrderStatus orderStatus;
    private Quantity quantity = Quantity.ZERO;

    public OrderStatusLeg(Account account, Security security, OrderStatus orderStatus) {
        this.account = account;
        this.security = security;
        this.orderStatus = orderStatus;
    }

    private String actionRaw;

    public String getActionRaw() {
        return actionRaw;
    }

    /**
     * Stored without a change event, unlike the parsed action.
     */
    public void setActionRaw(String actionRaw) {
        this.actionRaw = actionRaw;
    }

    @Override
    public Security getSecurity() {
        return security;
    }

    @Override
    @NonNull
    public Quantity getQuantity() {
        return quantity;
    }

    @JsProperty
    public void setQuantity(@NonNull Quantity quantity) {
        // Null is rejected before the event is built, so the field never holds null;
        // setRemainingQuantity does the same.
        ChangeEvent evt = willTrigger(Property.quantity, this.quantity, Objects.requireNonNull(quantity));
        this.quantity = quantity;
        trigger(evt);
    }

    private Action action;

    @Override
    public Action getAction() {
        return action;
    }

    private Quantity remainingQuantity = Quantity.ZERO;

    @NonNull
    public Quantity getRemainingQuantity() {
        return remainingQuantity;
    }

    public void setRemainingQuantity(@NonNull Quantity remainingQuantity) {
        ChangeEvent evt = willTrigger(Property.remainingQuantity, this.remainingQuantity, Objects.requireNonNull(remainingQuantity));
        this.remainingQuantity = remainingQuantity;
        trigger(evt);
    }

    /**
     * Reads the two stored quantities, not the fills map: quantity 10 with 4 remaining gives 6
     * filled.
     */
    @NonNull
    public Quantity getFilledQuantity() {
        return getQuantity().subtract(getRemainingQuantity());
    }

    @JsProperty
    public void setAction(Action action) {
        ChangeEvent evt = willTrigger(Property.action, this.action, action);
        this.action = action;
        trigger(evt);
    }

    /**
     * Fills are keyed through OrderFill.KEY_ACCESSOR, with OrderFill::new as the item creator.
     */
    private ArrayProxyMap<String, OrderFill> fills = new ArrayProxyMap<>(OrderFill.class, 5, OrderFill.KEY_ACCESSOR, OrderFill::new);

    public ArrayProxyMap<String, OrderFill> getFills() {
        return fills;
    }

    /**
     * Replaces the whole map and fires one fills event; a reference kept to the old map no longer
     * reflects this leg.
     */
    public void setFills(ArrayProxyMap<String, OrderFill> fills) {
        ChangeEvent evt = willTrigger(Property.fills, this.fills, fills);
        this.fills = fills;
        trigger(evt);
    }

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        ChangeEvent evt = willTrigger(Property.orderId, this.orderId, orderId);
        this.orderId = orderId;
        trigger(evt);
    }

    /**
     * Each fill's price takes the leg's cost effect and is scaled by its quantity, then the sum is
     * scaled by the security multiplier. Example: fills of 1 at 2.00 and 2 at 2.50 with multiplier
     * 100 give (2.00 + 5.00) × 100 = 700.
     */
    public Cost getTotalFilledCost(){
        Cost totalCost = Cost.ZERO;

        for (OrderFill fill : fills) {
            Cost fillCost = Cost.create(fill.getPrice(), getCostEffect());
            Cost totalFillCost = fillCost.multiply(fill.getQuantity());
            totalCost = totalCost.adjust(totalFillCost);
        }
        totalCost = totalCost.multiply(getSecurity().getMultiplier());
        return totalCost;
    }

    /**
     * Quantity-weighted raw price with no cost effect or multiplier: fills of 1 at 2.00 and 2 at
     * 2.50 give 7.00 / 3 ≈ 2.33.
     */
    public double getAverageFillPrice() {
        double totalPrice = 0;

        Quantity totalFills = Quantity.ZERO;

        ArrayProxyMap<String, OrderFill> fills = getFills();

        for (OrderFill fill : fills) {
            totalPrice += fill.getQuantity().toDouble() * fill.getPrice();
            totalFills = totalFills.add(fill.getQuantity());
        }

        return totalPrice / totalFills.toDouble();
    }

    /**
     * Earliest non-null execution reported time among the fills, skipping nulls; null when there
     * are no fills.
     */
    public Date getFilledAt() {
        ArrayProxyMap<String, OrderFill> fills = getFills();

        if (null == fills || fills.isEmpty()) return null;

        Date filledAt = fills.getFirstObject().getExecutionReportedDateTime();

        for (OrderFill fill : fills) {
            Date executionReportedDateTime = fill.getExecutionReportedDateTime();

            if (null == filledAt && null != executionReportedDateTime) {
                filledAt = executionReportedDateTime;
            } else if (null != filledAt && null != executionReportedDateTime && filledAt.after(executionReportedDateTime)) {
                filledAt = executionReportedDateTime;
            }
        }
        return filledAt;
    }

    @JsProperty
    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    /**
     * Equality and hash rest on security plus owning order, so the same security in two orders
     * gives two distinct legs.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof OrderStatusLeg)) return false;
        final OrderStatusLeg that = (OrderStatusLeg)other;
        return security.equals(that.security) && orderStatus.equals(that.orderStatus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(security, orderStatus);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OrderStatusLeg{");
        sb.append("security=").append(security);
        sb.append(", orderStatus=").append(orderStatus);
        sb.append('}');
        return sb.toString();
    }
}
