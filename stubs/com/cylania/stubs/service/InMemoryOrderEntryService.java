// Stands in for the brokerage server's order endpoints (place, preflight, cancel, replace): orders
// are kept as order statuses on the account instead of being sent.
package com.cylania.stubs.service;

import com.cylania.orderEntry.model.BuyingPowerResult;
import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.orderEntry.util.OrderPreflightUtil;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.OrderStatusState;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.ui.manager.OrderStatusesMonitor;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tasty.common.Quantity;

/**
 * A placed order gets the next order id and becomes a working order status on its account. Cancel
 * ends a working order; an edit cancels the order and places its replacement. Each state change is
 * reported to the order statuses monitor, as the server's account stream reports it. A preflight
 * works out the buying power effect from the order's own limit cost and warns of closing legs and,
 * from the quotes handed in, of legs without a bid.
 */
public class InMemoryOrderEntryService implements OrderEntryService {

    private int nextOrderId = 1;
    private OrderStatusesMonitor orderStatusesMonitor;

    public void reportTo(OrderStatusesMonitor orderStatusesMonitor) {
        this.orderStatusesMonitor = orderStatusesMonitor;
    }

    private void report(OrderStatus orderStatus) {
        if (null != orderStatusesMonitor) {
            orderStatusesMonitor.triggerEvent(orderStatus, Quantity.ZERO);
        }
    }

    @Override
    public OrderEntry place(Account account, OrderEntry orderEntry) {
        OrderStatus orderStatus = addWorkingOrder(account, orderEntry);
        orderEntry.setOrderId(orderStatus.getOrderNumber());
        orderEntry.setLoaded();
        return orderEntry;
    }

    @Override
    public OrderEntry force(Account account, OrderEntry orderEntry) {
        return place(account, orderEntry);
    }

    @Override
    public OrderEntry force(Account account, OrderEntry orderEntry, boolean ignoreWarnings) {
        return place(account, orderEntry);
    }

    @Override
    public PreflightResult preflight(Account account, OrderEntry orderEntry, Map<Security, Quote> quoteMap) {
        PreflightResult result = new PreflightResult();
        Cost cost = null == orderEntry.getLimitCost() ? Cost.ZERO : orderEntry.getLimitCost();
        double current = account.getOptionBuyingPower();
        double resulting = cost.isDebit() ? current - cost.getValue() : current + cost.getValue();
        result.setBuyingPowerResult(new BuyingPowerResult(current, resulting, cost.getValue(), cost.getEffect()));
        OrderPreflightUtil.checkForClosing(result, orderEntry);
        if (null != quoteMap) {
            OrderPreflightUtil.runChecks(result, orderEntry, quoteMap);
        }
        result.setLoaded();
        return result;
    }

    @Override
    public PreflightResult editOrderPreflight(Account account, OrderEntry orderEntryEdit, OrderStatus statusToEdit) {
        return preflight(account, orderEntryEdit, null);
    }

    @Override
    public RequestState cancel(Account account, String orderId) {
        OrderStatus orderStatus = account.getOrderStatuses().findByKey(orderId);
        if (null == orderStatus || !orderStatus.isWorking()) {
            return RequestState.error("No working order " + orderId);
        }
        orderStatus.setState(OrderStatusState.CANCELED);
        report(orderStatus);
        return RequestState.success();
    }

    @Override
    public RequestState cancelAll(Collection<Account> accounts) {
        return cancelAll(accounts, null);
    }

    /**
     * A null security cancels every working order of the accounts.
     */
    @Override
    public RequestState cancelAll(Collection<Account> accounts, Security security) {
        for (Account account : accounts) {
            for (OrderStatus orderStatus : new ArrayList<>(account.getOrderStatuses())) {
                if (orderStatus.isWorking() && (null == security || security.equals(orderStatus.getUnderlyingSecurity()))) {
                    orderStatus.setState(OrderStatusState.CANCELED);
                    report(orderStatus);
                }
            }
        }
        return RequestState.success();
    }

    @Override
    public RequestState edit(Account account, OrderStatus orderStatus, OrderEntry orderEntry) {
        RequestState canceled = cancel(account, orderStatus.getOrderNumber());
        if (canceled.isError()) {
            return canceled;
        }
        return place(account, orderEntry);
    }

    @Override
    public String toString(Account account, OrderEntry orderEntry) {
        List<String> legs = new ArrayList<>();
        for (OrderEntryLeg leg : orderEntry.getLegs()) {
            legs.add(leg.getAction() + " " + leg.getQuantity() + " " + leg.getSecurity().getSymbol());
        }
        return String.join(", ", legs) + " " + orderEntry.getOrderType() + " " + orderEntry.getLimitPrice() + " " + orderEntry.getTimeInForce();
    }

    private OrderStatus addWorkingOrder(Account account, OrderEntry orderEntry) {
        String orderNumber = String.valueOf(nextOrderId++);
        OrderStatus orderStatus = new OrderStatus(account, orderNumber);
        for (OrderEntryLeg leg : orderEntry.getLegs()) {
            OrderStatusLeg statusLeg = new OrderStatusLeg(account, leg.getSecurity(), orderStatus);
            statusLeg.setAction(leg.getAction());
            statusLeg.setQuantity(leg.getQuantity());
            statusLeg.setRemainingQuantity(leg.getQuantity());
            statusLeg.setOrderId(orderNumber);
            orderStatus.getOrderStatusLegs().add(statusLeg);
        }
        orderStatus.setOrderType(orderEntry.getOrderType());
        orderStatus.setLimitPrice(orderEntry.getLimitPrice());
        orderStatus.setStopTriggerPrice(orderEntry.getStopTriggerPrice());
        orderStatus.setTimeInForce(orderEntry.getTimeInForce());
        orderStatus.setState(OrderStatusState.WORKING);
        account.getOrderStatuses().add(orderStatus);
        report(orderStatus);
        return orderStatus;
    }
}
