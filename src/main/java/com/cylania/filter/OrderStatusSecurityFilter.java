package com.cylania.filter;

import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.Security;

/**
 * Filter to limit which order status'es are selected if they are for a particular underlying security. If the security
 * filter has no security set, this will pass through all items (i.e. {@link #isAcceptable(OrderStatus)} will always
 * return true).
 */
public class OrderStatusSecurityFilter extends Filter<OrderStatus> {

    private Security security;

    public OrderStatusSecurityFilter() {
        super();
    }

    @Override
    public boolean isAcceptable(OrderStatus item) {
        // Compares underlying securities, so any order on the same underlying passes, whatever its
        // own security. Items must have a non-null underlying security while a security is set.
        return null == security || item.getUnderlyingSecurity().equals(security.getUnderlyingSecurity());
    }

    public void setSecurity(Security security) {
        this.security = security;
        trigger();
    }

    public Security getSecurity() {
        return security;
    }

    @Override
    public void reset() {
        // Goes through setSecurity so that clearing the security also calls trigger.
        setSecurity(null);
    }

    @Override
    public String toString() {
        return "OrderStatusSecurityFilter{" +
                "security=" + security +
                '}';
    }
}
