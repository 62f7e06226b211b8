/*
 * Resolves order statuses and complex order statuses for a trade session by account number and id.
 * Each lookup first finds the account in the session, then returns the status the account already
 * holds, and only otherwise finds or creates one in this context's own maps, so a status is made
 * at most once per id here.
 */
package com.cylania.trade.model;

import com.cylania.util.ArrayProxyMap;

public class ComplexOrderStatusContext {

    private final TradeSession tradeSession;
    private final ArrayProxyMap<String, OrderStatus> orderStatuses;
    private final ArrayProxyMap<String, ComplexOrderStatus> complexOrderStatuses;

    public ComplexOrderStatusContext(TradeSession tradeSession) {
        // Default maps start empty and use noCreator; items are built by the lambdas passed to
        // findByKeyElseCreate instead.
        this(tradeSession,
                new ArrayProxyMap<>(OrderStatus.class, OrderStatus.KEY_ACCESSOR, ArrayProxyMap.noCreator()),
                new ArrayProxyMap<>(ComplexOrderStatus.class, ComplexOrderStatus.KEY_ACCESSOR, ArrayProxyMap.noCreator())
        );
    }

    public ComplexOrderStatusContext(TradeSession tradeSession,
                                     ArrayProxyMap<String, OrderStatus> orderStatuses,
                                     ArrayProxyMap<String, ComplexOrderStatus> complexOrderStatuses) {
        this.tradeSession = tradeSession;
        this.orderStatuses = orderStatuses;
        this.complexOrderStatuses = complexOrderStatuses;
    }

    public ComplexOrderStatus findElseCreateComplexOrderStatus(String accountNumber, String id) {
        Account account = tradeSession.getAccounts().findByKey(accountNumber);
        // An unknown account number throws before any map is touched, so nothing is created for
        // it.
        if (null == account) throw new IllegalStateException();
        ComplexOrderStatus accountComplexOrderStatus = account.getComplexOrderStatuses().findByKey(id);
        if (null != accountComplexOrderStatus) return accountComplexOrderStatus;

        return complexOrderStatuses.findByKeyElseCreate(id, key -> new ComplexOrderStatus(account, key));
    }

    public OrderStatus findElseCreateOrderStatus(String accountNumber, String id) {
        Account account = tradeSession.getAccounts().findByKey(accountNumber);
        if (null == account) throw new IllegalStateException();
        OrderStatus accountOrderStatus = account.getOrderStatuses().findByKey(id);
        if (null != accountOrderStatus) {
            return accountOrderStatus;
        }

        // Keyed by id only: a later call with the same id but another account number returns the
        // status created for the first account.
        return orderStatuses.findByKeyElseCreate(id, key -> new OrderStatus(account, key));
    }

    public TradeSession getTradeSession() {
        return tradeSession;
    }

    public ArrayProxyMap<String, OrderStatus> getOrderStatuses() {
        return orderStatuses;
    }

    public ArrayProxyMap<String, ComplexOrderStatus> getComplexOrderStatuses() {
        return complexOrderStatuses;
    }

}
