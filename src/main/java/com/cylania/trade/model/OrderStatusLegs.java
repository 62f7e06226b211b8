/*
 * Ordered map of one order's legs keyed by security through SecurityEntriesUtil.keyAccessor. The
 * superclass gets no creator; createItem instead builds each new leg bound to this map's account
 * and owning order.
 */
package com.cylania.trade.model;

import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.ArrayProxyMap;

public class OrderStatusLegs extends ArrayProxyMap<Security, OrderStatusLeg> implements BelongsToAccount {
    private final Account account;
    private final OrderStatus orderStatus;

    public OrderStatusLegs(Account account, OrderStatus orderStatus) {
        super(OrderStatusLeg.class, SecurityEntriesUtil.keyAccessor(), noCreator());
        this.account = account;
        this.orderStatus = orderStatus;
    }

    @Override
    public OrderStatusLeg createItem(Security key) {
        return new OrderStatusLeg(account, key, orderStatus);
    }

    @Override
    public Account getAccount() {
        return account;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }
}
