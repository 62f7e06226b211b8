/*
 * Status of a complex order owned by one account, holding its child order statuses in a map keyed
 * through OrderStatus.KEY_ACCESSOR; isCancelable reports whether any child can still be canceled.
 */
package com.cylania.trade.model;

import com.cylania.util.ArrayProxyMap;
import com.cylania.util.StringKeyAccessor;

public class ComplexOrderStatus extends ComplexOrder<OrderStatus> implements BelongsToAccount {

    /**
     * Reads the key from the id; writing a key throws, because the id is fixed when the object is
     * constructed.
     */
    public static final StringKeyAccessor<ComplexOrderStatus> KEY_ACCESSOR = new StringKeyAccessor<ComplexOrderStatus>() {
        @Override
        public String get(ComplexOrderStatus object) {
            return object.getId();
        }

        @Override
        public void set(ComplexOrderStatus object, String key) {
            throw new UnsupportedOperationException();
        }
    };

    private final String id;
    private final Account account;
    private final ArrayProxyMap<String, OrderStatus> orderStatuses = new ArrayProxyMap<>(
            OrderStatus.class, OrderStatus.KEY_ACCESSOR, ArrayProxyMap.noCreator());

    public ComplexOrderStatus(Account account, String id) {
        this.id = id;
        this.account = account;
    }

    public String getId() {
        return id;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public ArrayProxyMap<String, OrderStatus> getOrders() {
        return orderStatuses;
    }

    /**
     * Returns true at the first cancelable child; an empty order map gives false.
     */
    public boolean isCancelable() {
        for (OrderStatus orderStatus : getOrders()) {
            if (orderStatus.isCancelable()) {
                return true;
            }
        }
        return false;
    }

}
